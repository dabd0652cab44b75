/*
 * Shows a screen of extra actions: the geofence list, the shop and help pages in a browser, a
 * contact mail, a web dialog, the settings dialog, and a logout item in the options menu. Each
 * button gets its click handler once the layout has been inflated. The geofence and web screens
 * are added over the current content and pushed on the back stack, so Back closes them. Opening
 * geofences is checked against the user's read permission first, and logout asks the sync manager
 * to log out and then finishes the hosting activity.
 */
package pl.talrotro.trackman.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.dialogs.SettingsDialog;
import pl.talrotro.trackman.dialogs.WebAdvertisementDialog;
import pl.talrotro.trackman.sync.ApiSessionManager;
import pl.talrotro.trackman.sync.ISyncManager;
import pl.talrotro.trackman.sync.dtos.UserPermission;
import pl.talrotro.trackman.utils.MailSender;

public class ExtraFragment extends Fragment
{
    private ApiSessionManager sessionManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        sessionManager = new ApiSessionManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_extra, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Passing false makes GeofencesFragment keep the activity's action bar, hide its own
        // toolbar and offer add, edit and remove through the options menu instead of on-screen
        // buttons.
        view.findViewById(R.id.geofences).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Configuration.hasPermission(UserPermission.GEOFENCE_READ)) {
                    Configuration.showNoPermissionDialog(getActivity());
                    return;
                }

                // The list is added rather than swapped in, so this screen stays underneath and
                // Back pops the geofence list off it.
                getFragmentManager().beginTransaction()
                        .add(R.id.content, GeofencesFragment.newInstance(false))
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null)
                        .commit();
            }
        });
        view.findViewById(R.id.btn_purchase_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with a web URL hands the page to whichever app handles it;
                // startActivity throws ActivityNotFoundException if none does.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.misc_shop_url))));
            }
        });

        view.findViewById(R.id.btn_contact_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MailSender.contactUs(getActivity());
            }
        });

        view.findViewById(R.id.btn_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses android.R.id.content, the activity's root content view, so the web dialog
                // covers the whole window rather than the R.id.content container used for
                // geofences.
                getFragmentManager().beginTransaction()
                        .add(android.R.id.content, new WebAdvertisementDialog())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null)
                        .commit();
            }
        });

        view.findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsDialog.newInstance()
                        .showFullscreen(getActivity().getSupportFragmentManager());
            }
        });

        view.findViewById(R.id.btn_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.misc_trackman_help_url))));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Enabling the menu makes the framework call onCreateOptionsMenu and onPrepareOptionsMenu
        // below.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_extras, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        boolean signedIn = true;
        menu.findItem(R.id.logout).setVisible(signedIn);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ISyncManager syncManager = Configuration.getSyncManager(getActivity());
        if(item.getItemId() == R.id.logout) {
            // Logout is started before the activity is finished, and returning true stops the item
            // from being passed on.
            syncManager.startLogout();
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
