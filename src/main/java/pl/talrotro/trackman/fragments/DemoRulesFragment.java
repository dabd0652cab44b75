/*
 * Shows the demo rules and the privacy policy as links and lets the user accept or cancel. Accept
 * stays disabled until the checkbox is ticked. Pressing it sends ACTION_DEMO_LOGIN_START as a
 * local broadcast and then starts a login through the configured sync manager with a fixed user
 * name and password. Cancel pops this fragment off the back stack.
 */
package pl.talrotro.trackman.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;

public class DemoRulesFragment extends Fragment {
    /**
     * Local broadcast action sent just before the demo login starts.
     */
    public static final String ACTION_DEMO_LOGIN_START = "pl.talrotro.trackman.action.DEMO_LOGIN_START";

    private Button btnAccept;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_demo_rules, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Held in a final local so the accept listener can reach it.
        final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        // The app name is put into the title's format string.
        title.setText(getString(R.string.lbl_demo_rules_information_title, getString(R.string.app_name)));

        btnAccept = (Button) view.findViewById(R.id.btn_accept);
            btnAccept.setEnabled(false);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lbm.sendBroadcast(new Intent(ACTION_DEMO_LOGIN_START));
                Configuration.getSyncManager(getActivity()).startLogin("testowy","testowy");
            }
        });

        final CheckBox cbAccept = (CheckBox) view.findViewById(R.id.cb_accept);
        cbAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the checkbox on each click, so unticking it disables accept again.
                btnAccept.setEnabled(cbAccept.isChecked());
            }
        });

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        TextView tvRules = (TextView) view.findViewById(R.id.tv_rules);
        TextView tvPrivacyPolicy = (TextView) view.findViewById(R.id.tv_privacy_policy);

        tvRules.setText(getLink(R.string.misc_rules_url, R.string.btn_demo_rules_rules));
        // LinkMovementMethod makes the anchor tappable; without it the link text shows but does
        // nothing when tapped.
        tvRules.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacyPolicy.setText(getLink(R.string.misc_privacy_policy_url, R.string.btn_demo_rules_privacy_policy));
        tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Wraps a URL resource and a label resource in one anchor tag and parses the result as HTML.
     * The %s formatting turns both CharSequences into plain strings, so any styling in the
     * resources is lost, and the URL goes in as it is, with no escaping.
     */
    private Spanned getLink(int textUrl, int linkText) {
        return Html.fromHtml(String.format("<a href=\"%s\">%s</a>", getText(textUrl), getText(linkText)));
    }
}
