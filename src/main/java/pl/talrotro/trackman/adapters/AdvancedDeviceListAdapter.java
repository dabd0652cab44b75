/*
 * Shows a list of GPS devices (DeviceVM) in a RecyclerView, one bound row per device. refreshGps
 * and refresh replace the whole list and redraw every row. onCreateViewHolder builds an
 * ItemViewHolder and hands it the sync manager and the two click listeners held by the adapter at
 * that moment. Each bind sets the row's data binding, its loading spinner and its active icon.
 * Tapping the icon flips the device's active flag and sends the device to the sync manager. The
 * row and alert taps report the bound position and device. Set the listeners before rows are
 * created, because each holder keeps the listeners it was built with.
 */
package pl.talrotro.trackman.adapters;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.talrotro.trackman.BR;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.ble.BleDeviceVM;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.databinding.ItemDeviceAdvancedBinding;
import pl.talrotro.trackman.sync.ISyncManager;
import pl.talrotro.trackman.viewmodels.DeviceVM;

public class AdvancedDeviceListAdapter extends RecyclerView.Adapter<AdvancedDeviceListAdapter.ViewHolder> implements IAdvancedDeviceListAdapter {
    /**
     * Owned by the adapter and never the caller's list, since refresh copies the given elements
     * into it.
     */
    private final List<DeviceVM> devices;
    private final ISyncManager syncManager;
    private IAdvancedDeviceListAdapter.OnItemClickListener itemClickListener;
    private IAdvancedDeviceListAdapter.OnItemClickListener itemAlertClickListener;

    public AdvancedDeviceListAdapter(Context context)
    {
        // Looked up once per adapter and shared by every holder it creates.
        syncManager = Configuration.getSyncManager(context);
        devices = new ArrayList<>();
    }

    /**
     * Holders created before this call keep the item listener they were built with, so set it
     * before the list first lays out.
     */
    public void setOnItemClickListeners(IAdvancedDeviceListAdapter.OnItemClickListener itemClickListener, BleDeviceListAdapter.OnItemClickListener bleItemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemAlertClickListener(IAdvancedDeviceListAdapter.OnItemClickListener itemAlertClickListener) {
        this.itemAlertClickListener = itemAlertClickListener;
    }     /**
     * Zwraca czy lista zawiera jakieś urządzenia
     */
    public boolean isEmpty() { return devices.isEmpty(); }

    @Override
    public void setOnRateClickListener(View.OnClickListener rateClickListener) {

    }

    @Override
    public void setOnContactClickListener(View.OnClickListener contactClickListener) {

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener fields are read here, so a later setter call reaches only rows created
        // afterwards.
        return ItemViewHolder.create(parent, syncManager,
                itemClickListener,
                itemAlertClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The position passed on is the one at bind time, and the holder's click handlers capture
        // it.
        viewHolder.bind(devices.get(position), position);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void refreshGps(List<DeviceVM> devices, Long favouriteId) {
        refresh(devices);
    }

    @Override
    public void refreshBle(List<BleDeviceVM> devices) {
    }

    @Override
    public void refreshDeleteWarn(int count) {

    }

    @Override
    public void refreshRate(boolean showRateCell) {

    }

    public void refresh(List<DeviceVM> devices)
    {
        // Clearing first and then copying makes a null argument produce an empty list rather than
        // keeping the old rows.
        this.devices.clear();
        if (devices != null)
            this.devices.addAll(devices);
        // There is no diff of old and new contents, so every visible row is rebound.
        notifyDataSetChanged();
    }

    public DeviceVM getItemAtPosition(int pos) {
        // Throws IndexOutOfBoundsException unless pos is between 0 and getItemCount() - 1.
        return devices.get(pos);
    }


    /**
     * Binds one DeviceVM through the generated data binding and attaches the icon, row and alert
     * click handlers for that device.
     */
    public static final class ItemViewHolder extends ViewHolder
    {
        private final ViewDataBinding binding;
        private DeviceVM device;
        private final ISyncManager syncManager;
        private final IAdvancedDeviceListAdapter.OnItemClickListener itemClickListener;
        private final OnItemClickListener alertClickListener;
        private final View deviceIcon;
        private final View alertsIcon;
        private final ProgressBar progressBar;

        public ItemViewHolder(ViewDataBinding binding, ISyncManager syncManager,
                              final IAdvancedDeviceListAdapter.OnItemClickListener itemClickListener,
                              final OnItemClickListener alertClickListener) {
            super(binding.getRoot());
            this.binding = binding;
            this.syncManager = syncManager;
            this.itemClickListener = itemClickListener;
            this.alertClickListener = alertClickListener;
            // The icon, alert and progress views are found once per holder so that each bind does
            // not search the layout again.
            deviceIcon = binding.getRoot().findViewById(R.id.device_icon);
            alertsIcon = binding.getRoot().findViewById(R.id.alerts);
            progressBar = binding.getRoot().findViewById(R.id.progress_bar);
        }

        @Override
        public void bind(final DeviceVM device, final int position) {
            View itemView = this.binding.getRoot();
            // With no device, the row and alert handlers are removed so that taps do not reach a
            // device from an earlier bind.
            if(device == null) {
                itemView.setOnClickListener(null);
                alertsIcon.setOnClickListener(null);
                return;
            }

            this.device = device;
            this.binding.setVariable(BR.device, device);
            // The spinner follows the device's loading flag, so a rebind after an update hides it
            // again.
            progressBar.setVisibility(device.isLoading() ? View.VISIBLE : View.GONE);
            deviceIcon.setSelected(device.isActive());
            deviceIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The loading flag and spinner are set first so the row shows progress at
                    // once. Then active is flipped before toDbModel is called, so the model sent
                    // carries the new state. For example, an active device is sent with active
                    // false.
                    device.setIsLoading(true);
                    progressBar.setVisibility(View.VISIBLE);
                    device.setActive(!device.isActive());
                    syncManager.startDeviceUpdate(device.toDbModel(), null);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is the one captured at bind time, not looked up at click time.
                    itemClickListener.onClick(position, device);
                }
            });

            alertsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertClickListener.onClick(position, device);
                }
            });
        }

        public DeviceVM getDevice() {
            return device;
        }

        @Override
        public boolean isRemovable() {
            return true;
        }

        public static ItemViewHolder create(ViewGroup parent, ISyncManager syncManager,
                                            final IAdvancedDeviceListAdapter.OnItemClickListener itemClickListener,
                                            final OnItemClickListener alertClickListener)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // attachToParent is false because RecyclerView adds the row to the parent itself.
            ItemDeviceAdvancedBinding binding = ItemDeviceAdvancedBinding.inflate(inflater, parent, false);

            View view = binding.getRoot();

            TextView tv_name = view.findViewById(R.id.name);
            // The name and address views are set selected once here, when the row is created, not
            // on each bind.
            tv_name.setSelected(true);
            TextView tv_address = view.findViewById(R.id.address);
            tv_address.setSelected(true);

            return new ItemViewHolder(binding, syncManager, itemClickListener, alertClickListener);
        }
    }


    /**
     * Base holder for this adapter. Subclasses supply bind with a device, getDevice and
     * isRemovable.
     */
    public static abstract class ViewHolder extends RecyclerView.ViewHolder
    {
        public ViewHolder(View view) { super(view); }

        public void bind(int position) {
            // Any subclass that does not override the position-only bind throws when it is called.
            throw new UnsupportedOperationException("Not supported.");
        }

        public abstract void bind (final DeviceVM device, final int position);

        public abstract DeviceVM getDevice();

        public abstract boolean isRemovable();
    }
}
