/*
 * Full-screen dialog for choosing a history period for one device. The device and the current
 * start and end dates come in the arguments. The title is set to the device name, and a
 * PeriodSelector is bounded from the device's history start to the present and preset to those
 * dates. On save, the selected start and end go to the target fragment through
 * OnPeriodSelectedListener and the dialog closes.
 */
package pl.talrotro.trackman.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;

import pl.talrotro.androidcommons.dialogs.FullScreenDialog;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.views.PeriodSelector;

public class OfflineMapSettingsDialog extends FullScreenDialog {

    /**
     * Public argument keys; newInstance stores the values with putSerializable and onViewCreated
     * and preparePeriodSelector read them back.
     */
    public static final String ARG_DEVICE = "pl.talrotro.autogts.args.DEVICE";
    public static final String ARG_FROM_DATE = "pl.talrotro.trackman.args.FROM_DATE";
    public static final String ARG_TO_DATE = "pl.talrotro.trackman.args.TO_DATE";

    private PeriodSelector periodSelector;
    private OnPeriodSelectedListener listener;

    public interface OnPeriodSelectedListener {
        void onPeriodSelected(Date start, Date end);
    }

    public OfflineMapSettingsDialog() {
        super(null, R.string.btn_save, R.attr.toolbarBackgroundColor);
    }

    public static OfflineMapSettingsDialog newInstance(Device device, Date start, Date end) {
        OfflineMapSettingsDialog f = new OfflineMapSettingsDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DEVICE, device);
        args.putSerializable(ARG_FROM_DATE, start);
        args.putSerializable(ARG_TO_DATE, end);
        f.setArguments(args);
        return f;
    }

    @Override
    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.dialog_offline_map_settings, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The device must be present in the arguments, because its name, history start and
        // subscription state are all read from it.
        Device device = (Device)getArguments().getSerializable(ARG_DEVICE);
        setTitle(device.getName());
        preparePeriodSelector(view, device);

        //long history is unavailable when the subscription is outdated
        if (device.isSubscriptionOutdated())
            view.findViewById(R.id.tv_long_history_unavailable).setVisibility(View.VISIBLE);
    }

    /**
     * The bounds are set before the preset dates: the minimum is the device's history start and
     * the maximum is the time at which the view is created.
     */
    private void preparePeriodSelector(View view, Device device) {
        periodSelector = (PeriodSelector)view.findViewById(R.id.offline_map_period_selector);
        long historyStartInMillis = device.getHistoryStartInMillis();
        periodSelector.setMinDate(historyStartInMillis);
        // The current time is read once, so a dialog left open keeps the moment of view creation
        // as its upper bound.
        periodSelector.setMaxDate(new Date().getTime());
        periodSelector.setStart((Date)getArguments().getSerializable(ARG_FROM_DATE));
        periodSelector.setEnd((Date)getArguments().getSerializable(ARG_TO_DATE));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read from the target fragment on every start, so the target must implement
        // OnPeriodSelectedListener; confirming depends on onStart having run.
        this.listener = (OnPeriodSelectedListener)getTargetFragment();
    }

    @Override
    protected void onDialogConfirmed() {
        // Passes the selector's current start and end dates to the listener, then closes the
        // dialog.
        listener.onPeriodSelected(periodSelector.getStart(), periodSelector.getEnd());
        dismiss();
    }
}
