/*
 * Builds the alert list shown for one device. On each load it reads the visible alert types from
 * the alert settings, queries that device's alerts of those types and wraps each in an AlertVM,
 * keeping the query order. The database context is taken and released within the same load. The
 * broadcast observer is created only when observation starts.
 */
package pl.talrotro.trackman.loaders;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pl.talrotro.androidcommons.utils.CachedLoader;
import pl.talrotro.androidcommons.utils.LocalBroadcastObserver;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.IDbContext;
import pl.talrotro.trackman.db.daos.AlertDao;
import pl.talrotro.trackman.db.model.Alert;
import pl.talrotro.trackman.settings.AlertSettings;
import pl.talrotro.trackman.sync.ServerSyncService;
import pl.talrotro.trackman.viewmodels.AlertVM;

public class AlertsLoader extends CachedLoader<List<AlertVM>> {
    private final long deviceId;
    private LocalBroadcastObserver observer;

    public AlertsLoader(Context context, long deviceId) {
        super(context);
        this.deviceId = deviceId;
    }

    @Override
    protected void onRegisterObserver() {
        // The observer is created here rather than in the constructor, so a new one is made each
        // time observation starts. onUnregisterObserver relies on this having run first, because
        // observer stays null until then.
        observer = new LocalBroadcastObserver(this,
                ServerSyncService.ACTION_POSITION_LIST_CHANGED,
                ServerSyncService.ACTION_ALERT_LIST_CHANGED);
        observer.register();
    }

    @Override
    protected void onUnregisterObserver() {
        observer.unregister();
    }

    @Override
    public List<AlertVM> loadInBackground() {
        AlertSettings settings = Configuration.getPrefs(getContext()).getAlertsSettings();
        IDbContext context = Configuration.getDbContext(getContext());
        List<AlertVM> ret = new ArrayList<>();
        try {
            AlertDao alertDao = context.getAlertDao();
            List<Alert> alerts = alertDao.queryForDeviceAlerts(deviceId, settings.getVisibleAlertTypes());
            for (Alert alert : alerts) {
                ret.add(new AlertVM(getContext(), alert));
            }
        } finally {
            Configuration.releaseDbContext();
        }
        return ret;
    }
}
