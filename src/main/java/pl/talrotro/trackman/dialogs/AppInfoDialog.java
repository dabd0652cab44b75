/*
 * Full-screen about screen with a read-only layout: the intro text is formatted with the app name,
 * the logo opens a website URL taken from a string resource, and a button shows bundled license
 * HTML in a WebView inside an alert dialog.
 */
package pl.talrotro.trackman.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import pl.talrotro.androidcommons.dialogs.FullScreenDialog;
import pl.talrotro.trackman.R;

/**
 * The application information dialog
 */
public class AppInfoDialog extends FullScreenDialog
{
    public AppInfoDialog()
    {
        // A null confirm label, together with the empty onDialogConfirmed, leaves the screen with
        // nothing to confirm.
        super(R.string.title_screen_about_app, null, R.attr.toolbarBackgroundColor);
    }

    /**
     * Builds the dialog content and wires the logo and licenses clicks
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout
        View view = inflater.inflate(R.layout.dialog_app_info, container, false);

        ((TextView)view.findViewById(R.id.tv_about_app_intro))
                .setText(getString(R.string.lbl_about_app_intro, getString(R.string.app_name)));

        view.findViewById(R.id.iv_dm_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with the parsed URL lets the system pick an app that can open the
                // address.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.misc_company_website)));
                startActivity(i);
            }
        });

        view.findViewById(R.id.btn_about_licenses).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new WebView and a new alert dialog are built on each click.
                WebView webView = new WebView(getActivity());
                webView.loadUrl("file:///android_asset/licenses.html");
                new AlertDialog.Builder(getActivity())
                        .setView(webView).create().show();
            }
        });

        return view;
    }

    /**
     * Intentionally empty; nothing on this screen is saved.
     */
    @Override
    protected void onDialogConfirmed()
    {}
}
