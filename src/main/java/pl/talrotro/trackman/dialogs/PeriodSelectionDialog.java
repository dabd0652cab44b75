/*
 * Full-screen dialog for picking a start and end date within a device's history. The dates and the
 * device come in the arguments, and the PeriodSelector is limited from the device's history start
 * to the current time, then preset to the given dates. The listener is supplied through
 * setListener rather than taken from a target fragment. On save it is called with the selected
 * dates, and then the dialog closes.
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

public class PeriodSelectionDialog extends FullScreenDialog {

    /**
     * Argument keys; newInstance stores the values with putSerializable and onViewCreated casts
     * them back.
     */
    public static final String ARG_FROM_DATE = "pl.talrotro.petio.args.FROM_DATE";
    public static final String ARG_TO_DATE = "pl.talrotro.petio.args.TO_DATE";
    public static final String ARG_DEVICE = "pl.talrotro.petio.args.DEVICE";


    private PeriodSelector periodSelector;
    /**
     * Set only through setListener, and onDialogConfirmed calls it without a check, so it must be
     * set before the user saves.
     */
    private OnPeriodSelectedListener listener;

    public static PeriodSelectionDialog newInstance(Device device, Date start, Date end) {
        PeriodSelectionDialog f = new PeriodSelectionDialog();

        Bundle args = new Bundle();
        args.putSerializable(ARG_FROM_DATE, start);
        args.putSerializable(ARG_TO_DATE, end);
        args.putSerializable(ARG_DEVICE, device);

        f.setArguments(args);
        return f;
    }

    public interface OnPeriodSelectedListener {
        void onPeriodSelected(Date start, Date end);
    }

    public PeriodSelectionDialog() {
        super(null, R.string.btn_save, R.attr.toolbarBackgroundColor);
    }

    @Override
    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.dialog_period_selection, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The device must be present in the arguments, because its history start is the selector's
        // lower bound.
        Device device = (Device)getArguments().getSerializable(ARG_DEVICE);
        Date start = (Date)getArguments().getSerializable(ARG_FROM_DATE);

        long historyStart = device.getHistoryStartInMillis();
        periodSelector = (PeriodSelector)view.findViewById(R.id.pet_stats_period_selector);
        // The maximum is the current time at view creation and the minimum is the device's history
        // start; both are set before the preset dates.
        periodSelector.setMaxDate(System.currentTimeMillis());
        periodSelector.setMinDate(historyStart);
        periodSelector.setStart(start);
        periodSelector.setEnd((Date)getArguments().getSerializable(ARG_TO_DATE));
    }

    public void setListener(OnPeriodSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDialogConfirmed() {
        // Passes the selector's current start and end dates to the listener, then closes the
        // dialog.
        listener.onPeriodSelected(periodSelector.getStart(), periodSelector.getEnd());
        dismiss();
    }
}
