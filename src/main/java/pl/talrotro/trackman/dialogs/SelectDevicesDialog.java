/*
 * Lets the user tick several devices from those that NotBlockedDeviceListLoader returns, with the
 * devices passed to newInstance ticked in advance, and hands the selection to the parent fragment
 * when OK is pressed. newInstance turns the GeofenceDevice collection into a Device array stored
 * in the arguments. onCreateDialog creates the adapter, starts the loader and wires up the list.
 * onLoadFinished then marks each loaded item whose database model is in the stored set and
 * replaces the adapter's contents.
 */
package pl.talrotro.trackman.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.adapters.SelectableDeviceListAdapter;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.GeofenceDevice;
import pl.talrotro.trackman.loaders.NotBlockedDeviceListLoader;
import pl.talrotro.trackman.viewmodels.DeviceVM;

public class SelectDevicesDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<List<DeviceVM>> {
    private static final String ARG_SELECTED_DEVICES = "pl.talrotro.autogts.args.SELECTED_DEVICES";
    /**
     * Only has to be unique within this fragment's LoaderManager.
     */
    private static final int LOADER_ID = 1;

    private SelectableDeviceListAdapter adapter;
    private DevicesSelectedListener listener;

    public static SelectDevicesDialog newInstance(Collection<GeofenceDevice> devices) {
        // Only the inner Device of each GeofenceDevice is kept; an empty collection gives an empty
        // array, so nothing is ticked in advance.
        ArrayList<Device> deviceList = new ArrayList<>();
        for (GeofenceDevice device : devices) {
            deviceList.add(device.getDevice());
        }

        SelectDevicesDialog dialog = new SelectDevicesDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SELECTED_DEVICES, deviceList.toArray(new Device[deviceList.size()]));
        dialog.setArguments(args);
        return dialog;
    }

    public interface DevicesSelectedListener {
        void onDevicesSelected(List<DeviceVM> selectedDevices);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The same parent-fragment cast as in the model picker: the parent must implement
        // DevicesSelectedListener.
        listener = (DevicesSelectedListener) getParentFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_devices, null);

        adapter = new SelectableDeviceListAdapter(getActivity(), R.layout.item_device_simple_selectable);
        // Started after the adapter exists, because onLoadFinished writes straight into it.
        getLoaderManager().initLoader(LOADER_ID, null, this);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_screen_geofences_select_devices)
                .setView(rootView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selection is read only when OK is pressed; closing the dialog any
                        // other way notifies no one.
                        listener.onDevicesSelected(adapter.getSelectedDevices());
                    }
                }).create();

        ListView listView = (ListView) rootView.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter keeps the selection itself through toggle, and that state is what OK
                // reports.
                adapter.toggle(position);
            }
        });
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // The select-all control marks every row through the adapter and leaves the dialog open.
        rootView.findViewById(R.id.select_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.selectAll();
            }
        });

        return dialog;
    }

    @Override
    public Loader<List<DeviceVM>> onCreateLoader(int id, Bundle args) {
        return new NotBlockedDeviceListLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<DeviceVM>> loader, List<DeviceVM> data) {
        Device[] selectedDevices = (Device[])getArguments().getSerializable(ARG_SELECTED_DEVICES);
        // The HashSet gives quick lookups, but it relies on Device equality and hashing matching
        // what toDbModel returns.
        Set<Device> selectedDevicesSet = new HashSet<>(Arrays.asList(selectedDevices));

        for (DeviceVM item : data) {
            // For example, with A and B passed in and A and C loaded, only A is ticked; B is not
            // in the loaded list, so it is dropped and OK won't return it.
            if (selectedDevicesSet.contains(item.toDbModel())) {
                item.setSelected(true);
            }
        }

        // Cleared first so that a second delivery from the loader replaces the rows instead of
        // adding to them.
        adapter.clear();
        adapter.addAll(data);
    }

    @Override
    public void onLoaderReset(Loader<List<DeviceVM>> loader) {
        // Drops the rows when the loader's data becomes invalid.
        adapter.clear();
    }
}
