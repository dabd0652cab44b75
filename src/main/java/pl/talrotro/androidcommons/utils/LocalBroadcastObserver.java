/*
 * Turns local broadcasts into content-change signals for a loader: for any intent matching the
 * filter the receiver calls onContentChanged, which a started loader answers by loading again.
 * register and unregister add and remove the same receiver with LocalBroadcastManager, so they
 * must be called in pairs.
 */
package pl.talrotro.androidcommons.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Observer, that injects event receiver to client
 * {@link android.support.v4.content.Loader}
 */
public class LocalBroadcastObserver implements IObserver {
    private Context context;
    private IntentFilter filter;
    private BroadcastReceiver receiver;

    public LocalBroadcastObserver(final Loader loader, IntentFilter filter) {
        init(loader, filter);
    }

    /**
     * Each action is added to a new filter; with no actions the filter matches no broadcast.
     */
    public LocalBroadcastObserver(final Loader loader, String... actions) {
        filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }

        init(loader, filter);
    }

    private void init(final Loader loader, IntentFilter filter) {
        this.filter = filter;
        // The receiver is built once here, so unregister removes exactly the instance register
        // added.
        context = loader.getContext();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loader.onContentChanged();
            }
        };
    }

    @Override
    public void register() {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    @Override
    public void unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
