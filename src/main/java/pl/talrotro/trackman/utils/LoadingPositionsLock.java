/*
 * Shows a blocking progress dialog while positions load. The dialog is removed when
 * ServerSyncService broadcasts ACTION_POSITION_SYNC_FINISHED locally, or when unlockUi is called.
 * Between forbidUnlock and allowUnlock, an unlock request is only recorded in wantedUnlock and is
 * carried out when allowUnlock runs.
 */
package pl.talrotro.trackman.utils;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.sync.ServerSyncService;

public class LoadingPositionsLock {
	private boolean locked;
	private final Context ctx;
	private final LocalBroadcastManager lbm;

	private ProgressDialog dialog;
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			unlockUi();
		}
	};
	private final IntentFilter filter = new IntentFilter(ServerSyncService.ACTION_POSITION_SYNC_FINISHED);
	/**
	 * Set when unlockUi arrives while unlocking is forbidden, and cleared by each lockUi.
	 */
	private boolean wantedUnlock;

	public LoadingPositionsLock(Context ctx) {
		this.ctx = ctx;
		this.lbm = LocalBroadcastManager.getInstance(ctx);
		this.locked = false;
	}

	public void lockUi() {
		lockUi(R.string.lbl_map_history_fetching_postions);
	}

	public void lockUi(int messageRes) {
		wantedUnlock = false;
		// The receiver is unregistered only when a dialog is dismissed. Locking twice dismisses the
		// old dialog before showing the new one.
		if (dialog != null)
			dialog.dismiss();
		lbm.registerReceiver(receiver, filter);
		// The dialog is indeterminate and not cancelable, so the Back key does not dismiss it.
		dialog = ProgressDialog.show(ctx, "", ctx.getString(messageRes), true, false);
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparentBg);
	}

	public void forbidUnlock() {
		locked = true;
	}

	public void allowUnlock() {
		locked = false;
		if (wantedUnlock)
			unlockUi();
	}

	public void unlockUi() {
		if (locked) {
			wantedUnlock = true;
		} else {
			// A null dialog means no lock is showing. The receiver is unregistered together with
			// the dismissal.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
				lbm.unregisterReceiver(receiver);
			}
		}
	}
}
