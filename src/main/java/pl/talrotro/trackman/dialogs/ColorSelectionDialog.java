/*
 * Shows the track colours in a four-column grid dialog with the current colour highlighted.
 * newInstance stores the current colour and the grid settings in the fragment arguments, and
 * onCreateDialog reads them back, builds the adapter and marks the selected item.
 */
package pl.talrotro.trackman.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.List;

import pl.talrotro.androidcommons.adapters.DrawableAdapter;
import pl.talrotro.androidcommons.adapters.IdentifiableDrawable;
import pl.talrotro.androidcommons.dialogs.GridDialog;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;

/**
 * Color selection dialog
 */
public class ColorSelectionDialog extends GridDialog
{
    private static final int DIALOG_COLUMNS_COUNT = 4;
    /**
     * The same key writes the colour in newInstance and reads it in onCreateDialog.
     */
    private static final String ARG_CURRENT_COLOR = "pl.talrotro.autogts.args.CURRENT_COLOR";

    /**
     * Creates a ColorSelectionDialog instance with defined number of columns and title
     *
     * @return ColorSelectionDialog instance
     */
    public static ColorSelectionDialog newInstance(int currentColorRes)
    {
        ColorSelectionDialog colorDialog = new ColorSelectionDialog();

        Bundle args = new Bundle();
        // Kept in the arguments rather than in a field, so the value survives fragment
        // re-creation.
        args.putInt(ARG_CURRENT_COLOR, currentColorRes);
        fillArgs(args, DIALOG_COLUMNS_COUNT, R.string.dialog_select_color_title);
        colorDialog.setArguments(args);

        return colorDialog;
    }

    /**
     * Dialog creation method
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        List<IdentifiableDrawable> items =
                Configuration.getResources().getTrackColors(getActivity());

        DrawableAdapter adapter =
                new DrawableAdapter(getActivity(), items);

        // The colour resource value serves as the adapter item id, so highlighting matches only if
        // getTrackColors gives its items those same ids.
        adapter.setSelectedItemId(getArguments().getInt(ARG_CURRENT_COLOR));
        setAdapter(adapter);

        return super.onCreateDialog(savedInstanceState);
    }

}
