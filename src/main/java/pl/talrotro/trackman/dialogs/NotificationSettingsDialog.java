/*
 * Full-screen editor for the stored alert settings. It binds a NotificationSettingsVM built from
 * the AlertSettings in preferences, hides the views whose ids the caller passed, and on save sends
 * the view model's settings object to the sync manager before dismissing.
 */
package pl.talrotro.trackman.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.talrotro.androidcommons.dialogs.FullScreenDialog;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.databinding.DialogNotificationSettingsBinding;
import pl.talrotro.trackman.settings.AlertSettings;
import pl.talrotro.trackman.viewmodels.NotificationSettingsVM;

public class NotificationSettingsDialog extends FullScreenDialog {

    /**
     * Key for the array of view ids to hide; each id must exist in the inflated layout, because a
     * missing view would make setVisibility throw NullPointerException.
     */
    private static final String ARG_HIDDEN_TYPES = "pl.talrotro.trackman.arg.HIDDEN_TYPES";

    private DialogNotificationSettingsBinding binding;
    private NotificationSettingsVM vm;

    public NotificationSettingsDialog() {
        super(null, R.string.btn_save, R.attr.toolbarBackgroundColor);
    }

    public static NotificationSettingsDialog newIntance(int[] hiddenTypeViewIds) {
        NotificationSettingsDialog diag = new NotificationSettingsDialog();
        Bundle b = new Bundle();
        b.putIntArray(ARG_HIDDEN_TYPES, hiddenTypeViewIds);
        diag.setArguments(b);
        return diag;
    }

    @Override
    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        binding = DialogNotificationSettingsBinding.inflate(layoutInflater, viewGroup, false);
        AlertSettings alerts = Configuration.getPrefs(getActivity()).getAlertsSettings();
        int[] hiddenTypeViewIds = getArguments().getIntArray(ARG_HIDDEN_TYPES);
        // GONE removes the views from the layout entirely, and an empty array leaves every view
        // visible; the array itself must not be null for this loop.
        for (int vid : hiddenTypeViewIds) {
            View v = binding.getRoot().findViewById(vid);
            v.setVisibility(View.GONE);
        }
        // The view model is created from the current alert settings and is also what
        // onDialogConfirmed reads back.
        vm = new NotificationSettingsVM(alerts);
        binding.setSettings(vm);
        return binding.getRoot();
    }

    @Override
    protected void onDialogConfirmed() {
        // Converts the edited view model back into a settings object for the sync manager, then
        // closes.
        Configuration.getSyncManager(getActivity()).startNotificationSettingsUpdate(vm.toSettingsObject());
        dismiss();
    }
}
