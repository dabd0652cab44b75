/*
 * Shows a full-screen settings menu whose entries open notification settings, map settings and an
 * about screen, or run a resources sync. Notification settings open only for users with the
 * NOTIFICATIONS permission; other users get a no-permission dialog. The sync entry shows a spinner
 * the user can't cancel and registers a one-shot local receiver for ACTION_RESOURCES_LOADED. It
 * then starts a general sync, a session check and a resources sync. The receiver closes both the
 * spinner and this dialog when that broadcast arrives.
 */
package pl.talrotro.trackman.dialogs;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import pl.talrotro.androidcommons.dialogs.FullScreenDialog;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.sync.ResourcesSyncService;
import pl.talrotro.trackman.sync.SessionChecker;
import pl.talrotro.trackman.sync.dtos.UserPermission;

public class SettingsDialog extends FullScreenDialog {

    @NonNull
    public static SettingsDialog newInstance() {
        return new SettingsDialog();
    }

    public SettingsDialog() {
        super(R.string.title_screen_app_settings, null, R.attr.toolbarBackgroundColor);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_settings, parent, false);

        root.findViewById(R.id.notification_settings)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The permission is checked on every tap, not once when the menu is built.
                        if(!Configuration.hasPermission(UserPermission.NOTIFICATIONS)){
                            Configuration.showNoPermissionDialog(getActivity());
                        } else {
                            Configuration.createNotificationSettingsDialog().showFullscreen(getActivity().getSupportFragmentManager());
                        }
                    }
                });
        root.findViewById(R.id.map_settings)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Configuration.createGeneralSettingsDialog().showFullscreen(getActivity().getSupportFragmentManager());
                    }
                });
        root.findViewById(R.id.sync_resources).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty title, indeterminate and not cancelable, so only the receiver below can
                // close it.
                final ProgressDialog pd = ProgressDialog.show(getActivity(),
                        "",
                        getText(R.string.lbl_settings_sync_in_progress),
                        true, false);
                final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());

                // Registered before any sync starts so that a quick broadcast isn't missed; it
                // unregisters itself on the first broadcast it gets, and each tap registers a new
                // one.
                lbm.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        lbm.unregisterReceiver(this);
                        pd.dismiss();
                        dismiss();
                    }
                }, new IntentFilter(ResourcesSyncService.ACTION_RESOURCES_LOADED));
                Configuration.getSyncManager(getActivity()).startGeneralSync();
                // The check runs with an empty callback, so its result is not acted on here.
                new SessionChecker(getActivity(), new SessionChecker.OnSessionCheckedListener() {
                    @Override
                    public void onSessionChecked() {
                    }
                }).check();
                Configuration.startResourcesSync(getActivity());
            }
        });


        Button aboutBtn = (Button)root.findViewById(R.id.btn_about);
        // The about button's label is built by formatting the app name into it.
        aboutBtn.setText(getString(R.string.btn_settings_about_app, getString(R.string.app_name)));
        aboutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown through this fragment's own manager, while the other entries use the
                // activity's support fragment manager.
                new AppInfoDialog()
                        .showFullscreen(getFragmentManager());
            }
        });
        return root;
    }

    @Override
    protected void onDialogConfirmed() {
        // Confirming only closes the menu, since each entry does its work as soon as it is tapped.
        dismiss();
    }
}
