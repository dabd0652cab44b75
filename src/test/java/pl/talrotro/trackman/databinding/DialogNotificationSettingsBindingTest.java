package pl.talrotro.trackman.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TableRow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.settings.AlertSettings;
import pl.talrotro.trackman.settings.AlertSettings.AlertMode;
import pl.talrotro.trackman.settings.AlertSettings.AlertType;
import pl.talrotro.trackman.viewmodels.NotificationSettingsVM;

@RunWith(RobolectricTestRunner.class)
public class DialogNotificationSettingsBindingTest {
    private AlertSettings settings;
    private NotificationSettingsVM vm;
    private DialogNotificationSettingsBinding binding;

    @Before
    public void inflate() {
        Context context = RuntimeEnvironment.getApplication();
        settings = new AlertSettings();
        settings.setMode(AlertType.GEOFENCE, AlertMode.NOTIFICATION);
        vm = new NotificationSettingsVM(settings);
        binding = DialogNotificationSettingsBinding.inflate(LayoutInflater.from(context), new FrameLayout(context), false);
        binding.setSettings(vm);
        idle();
    }

    @Test
    public void showsTheSettingsAndFollowsTheModelAfterTheLooperRuns() {
        assertSame(binding.getRoot().findViewById(R.id.notification_ecu), binding.notificationEcu);
        assertTrue(alerts(binding.notificationGeofences).isChecked());
        assertTrue(notifications(binding.notificationGeofences).isChecked());
        assertFalse(alerts(binding.notificationOverspeed).isChecked());

        vm.setOverspeedNotifications(true);
        assertFalse(notifications(binding.notificationOverspeed).isChecked());
        idle();
        assertTrue(notifications(binding.notificationOverspeed).isChecked());
        assertTrue(alerts(binding.notificationOverspeed).isChecked());
    }

    @Test
    public void checkingABoxWritesBackAndTheOtherBoxFollows() {
        alerts(binding.notificationMaintenances).performClick();
        assertEquals(AlertMode.ALERT, settings.getMode(AlertType.MAINTENANCE));

        notifications(binding.notificationMaintenances).performClick();
        assertEquals(AlertMode.NOTIFICATION, settings.getMode(AlertType.MAINTENANCE));

        alerts(binding.notificationGeofences).performClick();
        idle();
        assertEquals(AlertMode.NONE, settings.getMode(AlertType.GEOFENCE));
        assertFalse(notifications(binding.notificationGeofences).isChecked());
        assertTrue(notifications(binding.notificationMaintenances).isChecked());
    }

    private static CheckBox alerts(TableRow row) {
        return (CheckBox) row.getChildAt(1);
    }

    private static CheckBox notifications(TableRow row) {
        return (CheckBox) row.getChildAt(2);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
