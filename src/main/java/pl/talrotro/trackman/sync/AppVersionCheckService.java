/*
 * Checks the installed app version against the server's required and recommended versions, at most
 * once per 48 hours. onCreate opens the database context and API client, and onDestroy releases
 * the context. Each intent reads the last APP_VERSION sync time, checks only if it is missing or
 * old enough, and always broadcasts the ResultHolder fields under ACTION_APP_VERSION_CHECKED. A
 * result of NONE means no check result was set. An optional server message is passed along only on
 * its first showings.
 */
package pl.talrotro.trackman.sync;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Comparator;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import pl.talrotro.trackman.Prefs;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.IDbContext;
import pl.talrotro.trackman.db.daos.SynchronizationDao;
import pl.talrotro.trackman.db.model.SynchronizationEvent;
import pl.talrotro.trackman.sync.dtos.ErrorDto;
import pl.talrotro.trackman.sync.dtos.VersionDto;

public class AppVersionCheckService extends IntentService {

    /**
     * NONE stays when the check is skipped or the package lookup fails.
     */
    public enum VersionCheckResult {
        NONE,
        APP_TOO_OLD,
        APP_OUTDATED,
        APP_OK,
    }

    /**
     * Filled in by the response callback and then read by broadcastResult. The outer class reads
     * its private fields directly.
     */
    public static class ResultHolder {
        private VersionCheckResult result = VersionCheckResult.NONE;
        private ErrorDto specialMessage = null;
        private String messageUrl = null;
    }

    public static final String
            ACTION_APP_VERSION_CHECKED = "pl.talrotro.trackman.action.VERSION_CHECKED",
            EXTRA_RESULT = "pl.talrotro.trackman.extra.RESULT",
            EXTRA_MESSAGE = "pl.talrotro.trackman.extra.MESSAGE",
            EXTRA_URL = "pl.talrotro.trackman.extra.URL";

    /**
     * All three are set in onCreate, which runs before onHandleIntent.
     */
    private IApiClient apiClient;
    private LocalBroadcastManager broadcastManager;
    private IDbContext dbContext;

    public AppVersionCheckService() {
        super(AppVersionCheckService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        dbContext = Configuration.getDbContext(this);
        apiClient = Configuration.createApiClient(this, dbContext.getSynchronizationDao());
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Configuration.releaseDbContext();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SynchronizationDao syncs = dbContext.getSynchronizationDao();
        Date lastSync = syncs.getLastSynchronization(SynchronizationEvent.Type.APP_VERSION);

        ResultHolder holder = new ResultHolder();

        if(shouldCheckAppVersion(lastSync)) {
            checkAppVersion(syncs, holder);
        }

        // Sent even when the check was skipped, so a listener always gets a reply.
        broadcastResult(holder);
    }

    private void broadcastResult(ResultHolder holder) {

        Intent result = new Intent(ACTION_APP_VERSION_CHECKED);
        result.putExtra(EXTRA_RESULT, holder.result);
        result.putExtra(EXTRA_MESSAGE, holder.specialMessage);
        result.putExtra(EXTRA_URL, holder.messageUrl);

        broadcastManager.sendBroadcast(result);
    }

    private void checkAppVersion(final SynchronizationDao syncs, final ResultHolder result) {

        apiClient.getAppVersions(new ApiResponseHandler<VersionDto>(AppVersionCheckService.this) {
            @Override
            public void onSuccess(VersionDto version) {

                try {

                    final String appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    final Comparator<String> versionCmp = new VersionComparator();

                    // VersionComparator never returns 0, so an app exactly at the required version
                    // is not too old. For example, "2.1" against "2.1" gives 1. The too-old branch
                    // records no sync event, so the next run checks again instead of waiting 48
                    // hours.
                    if(versionCmp.compare(appVersion, version.getAndroidRequired()) < 0) {
                        result.result = VersionCheckResult.APP_TOO_OLD;
                    } else {

                        // Not below the recommended version gives APP_OK, and a sync event is
                        // recorded either way.
                        result.result = VersionCheckResult.APP_OK;
                        if(versionCmp.compare(appVersion, version.getAndroidVersion()) < 0) {
                            result.result = VersionCheckResult.APP_OUTDATED;
                        }

                        SynchronizationEvent sync = new SynchronizationEvent(SynchronizationEvent.Type.APP_VERSION);
                        syncs.createOrUpdate(sync);
                    }

                    if(version.getMessageKey() != null && !version.getMessageKey().isEmpty()) {

                        Prefs prefs = Configuration.getPrefs(AppVersionCheckService.this);
                        // Read before the update on the next line, so the test below sees the
                        // previous record.
                        Prefs.MessageViewCount lastMsg = prefs.getLastShownSpecial();

                        prefs.updateLastShownSpecial(version.getMessageKey());

                        // The message is shown when nothing was recorded before, or when the key
                        // matches and its count is below 2. For example, a stored key "a" with
                        // count 1 and an incoming "a" is shown. An incoming "b" is not shown on
                        // this run.
                        if(lastMsg == null || (version.getMessageKey().equals(lastMsg.getKey()) && lastMsg.getCount() < 2)) {

                            result.specialMessage = new ErrorDto(version.getMessageKey(), version.getLocalizedMessage());

                            if(version.getMessageUrl() != null) {
                                result.messageUrl = version.getMessageUrl();
                            }
                        }
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    // If the package lookup fails, the result keeps its value and no sync event is
                    // written.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true if there was never a sync or if more than 48 whole hours have passed.
     * TimeUnit.convert truncates, so 48 h 59 min becomes 48 and returns false.
     */
    private boolean shouldCheckAppVersion(Date lastSync) {

        if(lastSync == null) {
            return true;
        }

        long msSinceSync = new Date().getTime() - lastSync.getTime();

        long hoursSinceSync = TimeUnit.HOURS.convert(msSinceSync, TimeUnit.MILLISECONDS);

        return hoursSinceSync > 48;
    }

    /**
     * Compares dot-separated numeric versions, but never returns 0: equal versions give 1, and a
     * required version longer than the app's is higher only if a further segment is not zero.
     */
    public static class VersionComparator implements Comparator<String> {

        @Override
        public int compare(String appVersion, String requiredVersion) {

            if(requiredVersion == null) {
                return 1;
            }

            // The delimiter is a regex, so the dot is escaped to split on a literal ".".
            Scanner appScanner = new Scanner(appVersion).useDelimiter("\\.");
            Scanner reqScanner = new Scanner(requiredVersion).useDelimiter("\\.");

            while(appScanner.hasNext() && reqScanner.hasNext()) {

                String appVer = appScanner.next();
                String reqVer = reqScanner.next();

                // Segments with the same text are skipped without parsing. Differing ones must
                // parse as ints or a NumberFormatException propagates. For example, "1.10" against
                // "1.9" compares 10 with 9 and gives 1.
                if(!appVer.equals(reqVer)) {
                    int av = Integer.parseInt(appVer);
                    int rv = Integer.parseInt(reqVer);

                    return av > rv ? 1 : -1;
                }
            }

            // "1.2" is below "1.2.1" but not below "1.2.0".
            while(reqScanner.hasNext()) {
                if(Integer.parseInt(reqScanner.next()) != 0)
                    return -1;
            }

            // Extra app segments are ignored, so "1.2.5" against "1.2" gives 1.
            return 1;
        }
    }
}
