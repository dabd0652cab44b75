/*
 * Robolectric tests of the rules screen: one checks that a sync error broadcast after pressing
 * accept re-enables the button without reporting a login, and the other checks that the rules
 * adapter shows each rule's own checkbox choice when a row view is rebound to another position.
 */
package pl.talrotro.trackman.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.adapters.RulesVersionAdapter;
import pl.talrotro.trackman.sync.ServerSyncService;
import pl.talrotro.trackman.sync.dtos.RulesDto;

@RunWith(RobolectricTestRunner.class)
public class RulesFragmentTest {
    /**
     * Minimal host activity; the fragment reports success through onLoggedIn, and the flag lets
     * the test check that it was never called.
     */
    public static class Host extends FragmentActivity implements LoginFragment.OnLoggedInListener {
        boolean loggedIn;

        @Override
        public void onLoggedIn() {
            loggedIn = true;
        }
    }

    @Test
    public void anErrorLetsTheUserSendTheRulesAgain() {
        // Gson parses the lenient JSON (unquoted names, single quotes) and reads the "+0000"
        // offset through the Z pattern letter.
        RulesDto[] rules = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create().fromJson(
                "[{id: 1, url: 'https://example.com/terms', isObligatory: true, startDate: '2018-05-25T00:00:00+0000', "
                        + "description: 'Terms'}]", RulesDto[].class);
        Host host = Robolectric.setupActivity(Host.class);
        RulesFragment fragment = RulesFragment.newInstance(rules);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // The commit is posted, so idling the main looper runs the transaction and lays out the
        // list, which makes row 0 available below.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) fragment.getView().findViewById(R.id.rv_rules)).getChildAt(0)
                .findViewById(R.id.cb_rules_version).performClick();
        Button accept = (Button) fragment.getView().findViewById(R.id.btn_accept);
        accept.performClick();
        // The test expects the button to be disabled right after accept is pressed with the
        // obligatory rule checked.
        assertFalse(accept.isEnabled());

        LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent(ServerSyncService.ACTION_ERROR_OCCURRED));
        // Local broadcasts are delivered on the main looper, so it is idled before the button is
        // checked again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(accept.isEnabled());
        // An error must not be reported to the host as a successful login.
        assertFalse(host.loggedIn);
    }

    @Test
    public void aRecycledRowShowsTheChoiceOfItsNewRule() {
        RulesDto[] rules = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create().fromJson(
                "[{id: 1, url: 'https://example.com/terms', isObligatory: true, startDate: '2018-05-25T00:00:00+0000', "
                        + "description: 'Terms'}, {id: 2, url: 'https://example.com/news', isObligatory: false, "
                        + "startDate: '2018-05-25T00:00:00+0000', description: 'News'}]", RulesDto[].class);
        Host host = Robolectric.setupActivity(Host.class);
        RulesVersionAdapter adapter = new RulesVersionAdapter(host, rules, () -> { });
        // The FrameLayout only serves as a parent for inflation, and view type 0 is the only type
        // used here.
        RulesVersionAdapter.VHolder row = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        CheckBox box = row.itemView.findViewById(R.id.cb_rules_version);
        adapter.onBindViewHolder(row, 0);
        box.performClick();

        // A long list scrolled: the row now holds the second rule, not yet accepted.
        adapter.onBindViewHolder(row, 1);
        // The checked state must come from the rule at the bound position, not linger on the
        // reused CheckBox; rebinding position 0 brings back the earlier click.
        assertFalse(box.isChecked());
        adapter.onBindViewHolder(row, 0);
        assertTrue(box.isChecked());
    }
}
