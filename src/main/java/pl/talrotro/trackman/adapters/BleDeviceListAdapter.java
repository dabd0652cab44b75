/*
 * Shows Bluetooth LE devices (BleDeviceVM) in a RecyclerView. Each row shows the device name and a
 * connected or disconnected icon background and label, chosen by isReady. A blocked overlay
 * appears when the system Bluetooth adapter is off. update replaces the list contents. A row tap
 * passes the device the holder last bound to the listener that was set when the holder was
 * created.
 */
package pl.talrotro.trackman.adapters;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.ble.BleDeviceVM;

public class BleDeviceListAdapter extends RecyclerView.Adapter<BleDeviceListAdapter.ViewHolder> {
    /**
     * Replaced in place by update, so the adapter keeps the same list object throughout.
     */
    private List<BleDeviceVM> devices = new ArrayList<>();

    public interface OnItemClickListener {
        void onClick(BleDeviceVM device);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ble_device, parent, false);
        // The current listener is captured here, so set it before rows are created.
        return new ViewHolder(view, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(devices.get(position));
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public void update(List<BleDeviceVM> devices) {
        // The argument must not be null, since ArrayList.addAll throws NullPointerException on a
        // null collection.
        this.devices.clear();
        this.devices.addAll(devices);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private BleDeviceVM device;
        private final TextView deviceName;
        private final TextView deviceState;
        private final ImageView deviceIcon;
        private final View blocked;
        /**
         * Both backgrounds are loaded once per holder, and bind only switches between them.
         */
        private Drawable bgConnected;
        private Drawable bgDisconnected;

        public ViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            Context context = itemView.getContext();

            deviceName = itemView.findViewById(R.id.tv_name);
            deviceState = itemView.findViewById(R.id.tv_state);
            deviceIcon = itemView.findViewById(R.id.device_icon);
            blocked = itemView.findViewById(R.id.fl_blocked);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The device field is read at click time, so the tap reports whichever device
                    // was bound most recently.
                    listener.onClick(device);
                }
            });

            bgConnected = ContextCompat.getDrawable(context, R.drawable.device_item_icon_bg_connected);
            bgDisconnected = ContextCompat.getDrawable(context, R.drawable.device_item_icon_bg);
        }

        public void bind(BleDeviceVM device) {
            this.device = device;
            deviceName.setText(device.getName());
            // isReady alone picks both the icon background and the state label, keeping the two in
            // step.
            if(device.isReady()) {
                deviceIcon.setBackground(bgConnected);
                deviceState.setText(R.string.lbl_bluetooth_device_state_connected);
            } else {
                deviceIcon.setBackground(bgDisconnected);
                deviceState.setText(R.string.lbl_bluetooth_device_state_disconnected);
            }

            // The Bluetooth state is read on each bind, so the overlay changes only when a row is
            // rebound.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if(!adapter.isEnabled()) {
                blocked.setVisibility(View.VISIBLE);
            } else {
                blocked.setVisibility(View.GONE);
            }
        }

        public BleDeviceVM getDevice() {
            return device;
        }
    }
}
