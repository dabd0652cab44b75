/*
 * Full-screen dialog that only displays the dialog_web_advertisement layout, with its intro label
 * filled from a string resource that has the app name formatted into it.
 */
package pl.talrotro.trackman.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.talrotro.androidcommons.dialogs.FullScreenDialog;
import pl.talrotro.trackman.R;

public class WebAdvertisementDialog extends FullScreenDialog
{
    public WebAdvertisementDialog()
    {
        super(null, null, R.attr.toolbarBackgroundColor);
    }

    @Override
    protected void onDialogConfirmed()
    {
        // nie implementujemy
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.dialog_web_advertisement, container, false);
        String appName = getString(R.string.app_name);
        TextView intro = (TextView) root.findViewById(R.id.lbl_web_details_intro);
        // The app name is passed as the format argument of lbl_web_details_intro.
        String introText = getString(R.string.lbl_web_details_intro, appName);
        intro.setText(introText);
        return root;
    }
}
