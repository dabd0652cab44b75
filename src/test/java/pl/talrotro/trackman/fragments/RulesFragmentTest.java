package pl.talrotro.trackman.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.sync.ServerSyncService;
import pl.talrotro.trackman.sync.dtos.RulesDto;

@RunWith(RobolectricTestRunner.class)
public class RulesFragmentTest {
    public static class Host extends FragmentActivity implements LoginFragment.OnLoggedInListener {
        boolean loggedIn;

        @Override
        public void onLoggedIn() {
            loggedIn = true;
        }
    }

    private Host host;
    private RulesFragment fragment;

    @Test
    public void continueNeedsTheObligatoryRuleAndSendsTheAcceptedIds() {
        RulesDto[] rules = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create().fromJson(
                "[{id: 1, url: 'https://example.com/terms', isObligatory: true, startDate: '2018-05-25T00:00:00+0000', "
                        + "description: 'Terms'}, {id: 2, url: 'https://example.com/offers', isObligatory: false, "
                        + "startDate: '2018-05-25T00:00:00+0000', description: 'Offers'}]", RulesDto[].class);
        host = Robolectric.setupActivity(Host.class);
        fragment = RulesFragment.newInstance(rules);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        idle();
        Button accept = (Button) fragment.getView().findViewById(R.id.btn_accept);
        assertFalse(accept.isEnabled());

        tick(1);
        assertFalse(accept.isEnabled());
        tick(0);
        assertTrue(accept.isEnabled());
        tick(1);
        assertTrue(accept.isEnabled());

        accept.performClick();
        assertFalse(accept.isEnabled());
        Intent sync = shadowOf(host.getApplication()).getNextStartedService();
        assertEquals("pl.talrotro.trackman.actions.SYNC_RULES", sync.getAction());
        // Sent to the server as is.
        assertEquals("{\"accepted\":[1],\"rejected\":[2]}",
                new Gson().toJson((Object) sync.getParcelableExtra(ServerSyncService.EXTRA_RULES_ACCEPTANCE)));

        // An error lets the user try again; the server taking them goes on with the login.
        broadcast(ServerSyncService.ACTION_ERROR_OCCURRED);
        assertTrue(accept.isEnabled());
        assertFalse(host.loggedIn);
        accept.performClick();
        broadcast(ServerSyncService.ACTION_RULES_ACCEPTED);
        assertTrue(host.loggedIn);
    }

    private void tick(int row) {
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.rv_rules);
        list.getChildAt(row).findViewById(R.id.cb_rules_version).performClick();
    }

    private void broadcast(String action) {
        LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent(action));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
