/*
 * Full-screen picker for the device to follow on the live map. A VisibleDeviceListLoader supplies
 * DeviceVM items that fill a simple list adapter. Tapping a row reports that device's id, and the
 * stop-following button reports null; both paths notify the target fragment's
 * OnDeviceSelectedListener and dismiss. The loader is started in onStart after the listener is
 * read, and each result replaces the adapter's contents.
 */
package pl.talrotro.trackman.dialogs;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import pl.talrotro.androidcommons.dialogs.FullScreenDialog;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.adapters.SimpleDeviceListAdapter;
import pl.talrotro.trackman.loaders.VisibleDeviceListLoader;
import pl.talrotro.trackman.viewmodels.DeviceVM;

public class OnlineMapSettingsDialog extends FullScreenDialog
        implements LoaderManager.LoaderCallbacks<List<DeviceVM>> {

    private OnDeviceSelectedListener listener;

    public interface OnDeviceSelectedListener {
        /**
         * A null id means stop following; otherwise it is the chosen device's id.
         */
        void onDeviceSelected(Long deviceId);
    }
    /**
     * Identifies this dialog's single loader to its LoaderManager.
     */
    private static final int LOADER_ID = 1;

    private SimpleDeviceListAdapter activeDevices;
    private ListView activeDevicesLV;

    public OnlineMapSettingsDialog() {
        super(null, null, R.attr.toolbarBackgroundColor);
    }

    public static OnlineMapSettingsDialog newInstance() {
        OnlineMapSettingsDialog f = new OnlineMapSettingsDialog();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_online_map_settings, viewGroup, false);

        // The adapter starts empty and is filled only by onLoadFinished, so the empty view shows
        // until data arrives.
        activeDevices = new SimpleDeviceListAdapter(getActivity(), R.layout.item_device_simple);

        activeDevicesLV = (ListView)view.findViewById(R.id.active_devices_list);
        activeDevicesLV.setEmptyView(view.findViewById(R.id.active_devices_empty));
        activeDevicesLV.setAdapter(activeDevices);
        activeDevicesLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The primitive id is boxed to Long when passed, which keeps null free to mean
                // stop following.
                long deviceId = activeDevices.getItem(position).getId();
                listener.onDeviceSelected(deviceId);
                dismiss();
            }
        });

        view.findViewById(R.id.btn_map_live_stop_following).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeviceSelected(null);
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The target fragment must implement OnDeviceSelectedListener, or this cast throws
        // ClassCastException.
        listener = (OnDeviceSelectedListener)getTargetFragment();
        // initLoader reuses an existing loader with this id and delivers its last result instead
        // of creating another, so repeated starts do not start a second load.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<List<DeviceVM>> onCreateLoader(int id, Bundle args) {
        return new VisibleDeviceListLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<DeviceVM>> loader, List<DeviceVM> data) {
        // Clearing first makes each result replace the list rather than append duplicates.
        activeDevices.clear();
        activeDevices.addAll(data);
    }

    @Override
    public void onLoaderReset(Loader<List<DeviceVM>> loader) {
        // Drops the items once the loader's data is no longer valid.
        activeDevices.clear();
    }

    /**
     * Empty, because the click handlers deliver the result and dismiss.
     */
    @Override
    protected void onDialogConfirmed() {}
}
