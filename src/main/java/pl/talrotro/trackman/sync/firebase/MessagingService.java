package pl.talrotro.trackman.sync.firebase;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.logentries.logger.AndroidLogger;

import pl.talrotro.trackman.configuration.Configuration;

/**
 * Service that receives FCM messages.<br><br>
 *
 * Messages can contain payload data which has the following possible structure: key - value pairs
 *
 * kind : [alarms] - type of message;
 */
public class MessagingService extends FirebaseMessagingService {
    private static final String TAG = MessagingService.class.getSimpleName();
    public static final String MSG_TYPE_ALARMS = "alarms";

    /**
     * Only data messages with kind "alarms" trigger work; anything else is just logged.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "Message id:" + remoteMessage.getMessageId());
        Log.d(TAG, "    Notification Message: " + remoteMessage.getNotification());
        Log.d(TAG, "    Data Message: " + remoteMessage.getData());

        //handle data content
        if (remoteMessage.getData() != null)
            if (MSG_TYPE_ALARMS.equals(remoteMessage.getData().get("kind"))) {
                // The remote logger may not be configured yet, so it is null-checked before use.
                AndroidLogger logger = Configuration.getLogger();
                if (null != logger) logger.log("fcm alarms synchronization request received");
                handleAlarmsMessage();
            }

    }

    /**
     * Starts an alerts sync on the configured sync manager; the service itself does no network
     * work.
     */
    private void handleAlarmsMessage() {
        // sync with server
        Configuration.getSyncManager(this).startAlertsSync();
    }
}
