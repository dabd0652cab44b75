package pl.talrotro.petio.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import pl.talrotro.petio.R;
import pl.talrotro.petio.fragments.PetOnlineMapFragment;
import pl.talrotro.trackman.ble.BleService;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.configuration.TabFailHandler;
import pl.talrotro.trackman.fragments.BleRadarFragment;
import pl.talrotro.trackman.fragments.DeviceListFragment;
import pl.talrotro.trackman.fragments.ExtraFragment;
import pl.talrotro.trackman.fragments.GeofencesFragment;
import pl.talrotro.trackman.fragments.LoginFragment;
import pl.talrotro.trackman.fragments.RegisterFragment;
import pl.talrotro.trackman.sync.AppVersionChecker;
import pl.talrotro.trackman.sync.ISessionManager;
import pl.talrotro.trackman.sync.ServerSyncService;
import pl.talrotro.trackman.sync.SessionChecker;
import pl.talrotro.trackman.sync.dtos.ErrorDto;
import pl.talrotro.trackman.sync.dtos.UserPermission;

/**
 * The app's one screen: after the version check, the login or, once the session is checked, the
 * tabs. Every screen is shown in R.id.content under the toolbar; full-screen dialogs cover the
 * window.
 */
public class MainActivity extends AppCompatActivity implements LoginFragment.OnLoggedInListener,
        RegisterFragment.OnRegisteredListener, TabFailHandler, BleRadarFragment.IMainActivity,
        AppVersionChecker.OnVersionCheckedListener, SessionChecker.OnSessionCheckedListener {

    private Toolbar toolbar;
    private View tabs;
    private AppVersionChecker versionChecker;
    private SessionChecker sessionChecker;

    /**
     * A rejected session (or a logout) leads back to the login; an error is shown as it comes.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ServerSyncService.ACTION_LOGGED_OUT.equals(intent.getAction()))
                showLogin();
            else
                Toast.makeText(context, intent.getStringExtra(ServerSyncService.EXTRA_ERROR_INFO), Toast.LENGTH_LONG).show();
        }
    };

    private final View.OnClickListener tabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showTab(v.getId());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setDisplayShowTitleEnabled(false);

        tabs = findViewById(R.id.tabs);
        findViewById(R.id.tab_devices).setOnClickListener(tabListener);
        findViewById(R.id.tab_map).setOnClickListener(tabListener);
        findViewById(R.id.tab_geofences).setOnClickListener(tabListener);
        findViewById(R.id.tab_more).setOnClickListener(tabListener);

        IntentFilter filter = new IntentFilter(ServerSyncService.ACTION_LOGGED_OUT);
        filter.addAction(ServerSyncService.ACTION_ERROR_OCCURRED);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        versionChecker = new AppVersionChecker(this, this);
        sessionChecker = new SessionChecker(this, this);
        versionChecker.check();
    }

    @Override
    protected void onDestroy() {
        versionChecker.cancel();
        sessionChecker.cancel();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onVersionChecked() {
        showSpecialMessage();
        if (Configuration.getSessionManager(this).isUserLoggedIn())
            sessionChecker.check();
        else
            showLogin();
    }

    /**
     * The server's special message, if the version check brought one; its link opens in the
     * browser.
     */
    private void showSpecialMessage() {
        ErrorDto message = versionChecker.getSpecialMessage();
        if (message == null)
            return;
        final String url = versionChecker.getMessageUrl();
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setMessage(Configuration.getResources().getMessage(message))
                .setPositiveButton(R.string.alert_button_ok, null);
        if (url != null)
            dialog.setNeutralButton(R.string.btn_read_more, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            });
        dialog.create().show();
    }

    /**
     * Permissions come only with a session check, so one follows the login too.
     */
    @Override
    public void onLoggedIn() {
        sessionChecker.check();
    }

    @Override
    public void onSessionChecked() {
        Configuration.startResourcesSync(this);
        Configuration.getSyncManager(this).startGeneralSync();
        ISessionManager sessionManager = Configuration.getSessionManager(this);
        if (!sessionManager.isFcmTokenValid())
            sessionManager.updateFcmToken();
        if (Configuration.hasPermission(UserPermission.BLUETOOTH_DEVICES))
            startService(new Intent(this, BleService.class).setAction(BleService.ACTION_CONNECT_ALL));
        tabs.setVisibility(View.VISIBLE);
        showTab(R.id.tab_devices);
    }

    /**
     * The register button of the login layout.
     */
    public void onRegisterClicked(View view) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, new RegisterFragment())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onRegistered(String email) {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStackImmediate();
        ((LoginFragment) fm.findFragmentById(R.id.content)).setEmail(email);
    }

    @Override
    public void onTabFailed() {
        showTab(R.id.tab_devices);
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    void showTab(int tabId) {
        if (tabId == R.id.tab_map)
            showScreen(new PetOnlineMapFragment());
        else if (tabId == R.id.tab_geofences)
            showScreen(GeofencesFragment.newInstance(true));
        else if (tabId == R.id.tab_more)
            showScreen(new ExtraFragment());
        else
            showScreen(new DeviceListFragment());
    }

    /**
     * A check still pending (its session refused) no longer goes on to the tabs.
     */
    private void showLogin() {
        sessionChecker.cancel();
        tabs.setVisibility(View.GONE);
        showScreen(new LoginFragment());
    }

    /**
     * Replaces the screen in R.id.content and drops what was pushed over it.
     */
    private void showScreen(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        while (fm.popBackStackImmediate()) {
        }
        fm.beginTransaction().replace(R.id.content, fragment).commit();
    }
}
