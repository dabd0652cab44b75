/*
 * Shows the details of the user's favourite device and keeps them current while the screen is
 * visible. On resume it starts a loader and a Refresher that repeatedly asks the sync manager for
 * device and alert syncs. On pause it stops both, so loading and polling only run between resume
 * and pause. If the loader returns no device, a dialog that cannot be cancelled asks the user to
 * pick one and, on OK, reports a failed tab to the hosting activity. Otherwise the device is
 * converted to its database model and shown in a child details fragment.
 */
package pl.talrotro.trackman.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.talrotro.trackman.Prefs;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.configuration.TabFailHandler;
import pl.talrotro.trackman.loaders.FavouriteLoader;
import pl.talrotro.trackman.sync.ISyncManager;
import pl.talrotro.trackman.utils.Refresher;
import pl.talrotro.trackman.viewmodels.DeviceVM;

public class FavouriteFragment extends Fragment
		implements LoaderManager.LoaderCallbacks<DeviceVM>
{
	private static final int	LOADER_ID	= 1;
    private TabFailHandler handler;
    private AlertDialog failDialog;
    private Refresher refresher;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The hosting activity must implement TabFailHandler, or this cast throws
        // ClassCastException when the fragment is attached.
        handler = (TabFailHandler) getActivity();
    }

    @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_favourite, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		getLoaderManager().initLoader(LOADER_ID, null, this);

        final ISyncManager sm = Configuration.getSyncManager(getActivity());
        Prefs prefs = Configuration.getPrefs(getActivity());
        // A new Refresher is made on each resume with the current interval setting; onPause stops
        // it.
        refresher = new Refresher(new Runnable() {
            @Override
            public void run() {
                sm.startDevicesSync(true);
                sm.startAlertsSync();
            }
        }, prefs.getDeviceDetailsRefreshInterval());
        refresher.start();
    }

	@Override
	public void onPause() {
		super.onPause();
		refresher.stop();
		// Destroying the loader here means that initLoader in onResume creates a fresh
		// FavouriteLoader each time the screen comes back.
		getLoaderManager().destroyLoader(LOADER_ID);
	}

	@Override
	public Loader<DeviceVM> onCreateLoader(int id, Bundle bundle) {
		return new FavouriteLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<DeviceVM> loader, final DeviceVM data) {
		if (data == null) {
            // The dialog is built only once and then reused, so repeated empty loads show the same
            // instance instead of stacking new ones.
            if (failDialog == null) {
                failDialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.alert_favourite_not_selected_title)
                        .setMessage(R.string.alert_favourite_not_selected_message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.onTabFailed();
                            }
                        }).create();
            }
            failDialog.show();
        }
        else {
			// The child transaction is posted to the calling thread's looper instead of being
			// committed inside onLoadFinished, where fragment transactions can throw
			// IllegalStateException.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					// replace swaps out any earlier details fragment, so each reload leaves one
					// view showing the latest device.
					getChildFragmentManager().beginTransaction()
							.replace(R.id.device_details_container,
									Configuration.getDetailsFragment(data.toDbModel()))
							.commit();
				}
			});
        }
	}

    @Override
    public void onStop() {
        super.onStop();
        if (failDialog != null) {
            failDialog.hide();
        }
    }

    @Override
	public void onLoaderReset(Loader<DeviceVM> loader) {

	}
}
