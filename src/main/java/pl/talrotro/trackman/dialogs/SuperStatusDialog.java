/*
 * Shows a device's status as a key/value list in a full-screen dialog. A loader with id 0, started
 * in onStart, fills a MapAdapter with the map for the device id taken from the arguments. The
 * refresh button asks the sync manager for a new status of that device and shows a blocking
 * progress dialog. A local broadcast receiver, registered only between onStart and onStop, hides
 * that progress dialog when the sync service reports the status synced, and from then on an empty
 * result shows the empty-list text.
 */
package pl.talrotro.trackman.dialogs;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import pl.talrotro.androidcommons.adapters.MapAdapter;
import pl.talrotro.androidcommons.dialogs.FullScreenDialog;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.loaders.SuperstatusLoader;
import pl.talrotro.trackman.sync.ServerSyncService;

public class SuperStatusDialog extends FullScreenDialog implements LoaderManager.LoaderCallbacks<Map<String, String>> {
    /**
     * Bundle key under which newInstance stores the device id.
     */
    private static final String ARG_DEVICE_ID="pl.talrotro.trackman.arg.DEVICE_ID";
    private ListView lv;
    private TextView lvEmptyText;
    private ProgressDialog dialog;
    private MapAdapter adapter;
    private long deviceId;
    private LocalBroadcastManager lbm;

    /**
     * Runs on the synced broadcast; it also clears the progress dialog field so onStop does not
     * dismiss it a second time.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(dialog != null)
                dialog.dismiss();
            dialog = null;
            canShowEmptyText = true;
        }
    };
    /**
     * Stays false until the first synced broadcast, so an empty map loaded before any refresh
     * keeps the list shown instead of the empty text.
     */
    private boolean canShowEmptyText = false;

    public SuperStatusDialog() {
        super(null, null, R.attr.toolbarBackgroundColor);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // With no arguments deviceId stays 0, and the loader is created with that value.
        if(getArguments() != null)
            deviceId = getArguments().getLong(ARG_DEVICE_ID);

        adapter = new MapAdapter(getActivity());
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read again into a final local for the click listener; unlike onAttach, this line needs
        // the arguments to be present.
        final long deviceId = getArguments().getLong(ARG_DEVICE_ID);
        View root = inflater.inflate(R.layout.dialog_super_status, container, false);

        root.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration.getSyncManager(getActivity()).startSuperStatusSync(deviceId);
                // Indeterminate and not cancelable, so it stays on screen until the receiver or
                // onStop dismisses it.
                dialog = ProgressDialog.show(getActivity(), null, getString(R.string.lbl_refreshing_superstatus), true, false);
            }
        });

        lv = (ListView)root.findViewById(R.id.lv_superstatus);
        lv.setItemsCanFocus(false);
        lv.setAdapter(adapter);
        lvEmptyText = (TextView)root.findViewById(R.id.lv_superstatus_empty_text);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.registerReceiver(receiver, new IntentFilter(ServerSyncService.ACTION_SUPERSTATUS_SYNCED));
        // Id 0 is the only loader this dialog uses, so the callbacks do not check the id.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if(dialog != null)
            dialog.dismiss();
        lbm.unregisterReceiver(receiver);
    }

    @Override
    protected void onDialogConfirmed() {

    }

    /**
     * Use this instead of the constructor so the device id reaches onAttach through the arguments.
     */
    public static SuperStatusDialog newInstance(long deviceId) {
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_DEVICE_ID, deviceId);
        SuperStatusDialog res = new SuperStatusDialog();
        res.setArguments(bundle);
        return res;
    }

    @Override
    public Loader<Map<String, String>> onCreateLoader(int id, Bundle args) {
        return new SuperstatusLoader(getActivity(), deviceId);
    }

    @Override
    public void onLoadFinished(Loader<Map<String, String>> loader, Map<String, String> data) {
        adapter.setData(data);
        // Null counts as empty. Example: an empty map with canShowEmptyText still false gives
        // hasData true and the list stays visible; the same empty map after a synced broadcast
        // gives false and the empty text is shown.
        boolean hasData = (data != null && !data.isEmpty()) || !canShowEmptyText;
        lv.setVisibility(hasData ? View.VISIBLE : View.GONE);
        lvEmptyText.setVisibility(hasData ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<Map<String, String>> loader) {
        adapter.setData(null);
    }
}
