/*
 * Drives MainActivity under Robolectric against a TrackingServer that setUp starts for each test,
 * and checks how device commands reach the server or the messaging app. Most tests log in through
 * the shared AppHost, open a device's details and its settings sheet, pick a command from the list
 * dialog, fill its parameters and confirm. The result is read from the dialog message the app then
 * shows, from the intent it starts, or from the colours of the frequency buttons. Tests that need
 * changed sample data stop the server and start another into the same field, so tearDown always
 * stops whichever one is current.
 */
package pl.talrotro.petio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.talrotro.petio.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.configuration.MainFactory;
import pl.talrotro.trackman.databinding.CustomCmdParamIntegerBinding;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.dialogs.SelectCommandDialog;
import pl.talrotro.trackman.dialogs.SendCommandDialog;
import server.TrackingServer;

/**
 * Commands: TCP and SMS commands from the details settings sheet, arm and disarm, the pet position
 * frequency buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandJobsTest {
    /**
     * The application context, used for preferences, the database and drawables without going
     * through the activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * Reassigned by tests that restart the server with altered data.
     */
    private TrackingServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Started before every test; a test that needs other data stops this one and starts its
        // own.
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        host.shutdown();
    }

    /**
     * Sets the activity field that screen(), commands(), chooseCommand() and the colour helpers
     * read, so it has to run before any of them.
     */
    private void logIn(String email, String password) throws Exception {
        activity = host.startLoggedIn(email, password);
    }

    private void clickButton(int which) throws Exception {
        // Clicks a button of the most recent AlertDialog; which is one of the
        // DialogInterface.BUTTON_ constants, for example BUTTON_NEGATIVE to get past the SMS
        // notice.
        host.click(ShadowAlertDialog.getLatestAlertDialog().getButton(which));
    }

    private List<String> screen() {
        // The texts of the topmost fragment's view, which after a command is chosen is the
        // command's parameter dialog.
        return AppHost.texts(AppHost.top(activity).getView());
    }

    /**
     * Opens the device's details, its settings sheet and the command list of the sheet's button.
     */
    private void openCommands(String device, int button) throws Exception {
        // Each click depends on the one before it having opened its screen: the device row in the
        // content list opens the details, the settings button opens the sheet, and the given
        // button on that sheet opens the command list.
        host.click(AppHost.row(activity.findViewById(R.id.content), device));
        host.click(activity, R.id.pet_details_settings);
        host.click(ShadowDialog.getLatestDialog().findViewById(button));
    }

    /**
     * The name and description of each command in the list, rows out of sight included.
     */
    private List<String> commands() {
        ListView list = AppHost.top(activity).getView().findViewById(R.id.lv_commands);
        List<String> texts = new ArrayList<>();
        // getView(i, null, list) builds every row afresh from the adapter, so rows scrolled out of
        // sight are counted too; each row adds its name and then its description.
        for (int i = 0; i < list.getCount(); i++)
            texts.addAll(AppHost.texts(list.getAdapter().getView(i, null, list)));
        return texts;
    }

    private void chooseCommand(String name) throws Exception {
        ListView list = AppHost.top(activity).getView().findViewById(R.id.lv_commands);
        // Relies on every row giving exactly two texts: in the SMS list the texts are name,
        // description, name, description, so "Interval and status" at index 2 maps to row 1; a
        // name that is absent gives -1 / 2 = 0, the first row.
        int i = commands().indexOf(name) / 2;
        // performItemClick runs the list's item click listener as a tap would; settle then lets
        // the next dialog open before the caller looks for it.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
        host.settle();
    }

    private void confirm() throws Exception {
        // The confirm button of the command dialog on top.
        host.click(AppHost.top(activity).getView().findViewById(R.id.confirm));
    }

    @Test
    public void tcpCommandIsSentAndTheServersAnswerShown() throws Exception {
        logIn("anna@example.com", "anna1234");
        openCommands("Burek", R.id.send_command);
        assertTrue(commands().containsAll(List.of("Locate now", "Reporting interval", "Buzzer", "Access point",
                "Arm the alarm", "Disarm the alarm")));
        // SOS number is in the SMS list (see smsCommandOpensTheMessagingAppWithTheNumberAndText)
        // but not in the TCP one, so the two lists are filled separately.
        assertFalse(commands().contains("SOS number"));

        chooseCommand("Buzzer");
        assertTrue(AppHost.top(activity) instanceof SendCommandDialog);
        assertTrue(screen().containsAll(List.of("Sounds the buzzer", "Volume (1-5)", "1", "3", "5")));
        // A value the parameter's model takes moves its bar too.
        SeekBar bar = AppHost.top(activity).getView().findViewById(R.id.seek_bar);
        ((CustomCmdParamIntegerBinding) DataBindingUtil.findBinding(bar)).getParameter().setProgress(1);
        // Lets the binding push the model's new progress to the bar before the bar is read.
        host.settle();
        assertEquals(1, bar.getProgress());
        // Bar position 3 comes back from the server as volume=4, so the value sent is not the raw
        // bar position.
        bar.setProgress(3);
        confirm();

        // The answer echoes the command name, its parameters and the device name.
        assertEquals("buzzer volume=4 sent to Burek", AppHost.dialogMessage());
    }

    @Test
    public void textOutsideItsLengthIsRefusedBeforeSending() throws Exception {
        logIn("anna@example.com", "anna1234");
        openCommands("Burek", R.id.send_command);
        chooseCommand("Access point");
        EditText apn = editText(AppHost.top(activity).getView());
        // An empty text is outside the parameter's allowed length.
        apn.setText("");
        // A plain performClick without settle, so the check below sees the state right after the
        // tap: no service was started, so the command never left the app.
        AppHost.top(activity).getView().findViewById(R.id.confirm).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        host.settle();
        // The command dialog stays open so the text can be corrected.
        assertTrue(AppHost.top(activity) instanceof SendCommandDialog);

        apn.setText("internet.example");
        confirm();
        assertEquals("apn apn=internet.example sent to Burek", AppHost.dialogMessage());
    }

    @Test
    public void commandWithTheServerDownIsDroppedWithoutAnAnswer() throws Exception {
        logIn("anna@example.com", "anna1234");
        openCommands("Burek", R.id.send_command);
        chooseCommand("Locate now");
        // The server is stopped only after the command was chosen, so only the sending fails.
        server.stop();
        confirm();

        // The progress closes and so does the command screen, with no answer to show.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppHost.top(activity) instanceof SelectCommandDialog);
    }

    /**
     * Depth-first search in child order that returns the first shown EditText, skipping hidden
     * ones, or null when no shown EditText exists under the view.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText && view.isShown())
            return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void smsCommandOpensTheMessagingAppWithTheNumberAndText() throws Exception {
        logIn("anna@example.com", "anna1234");
        openCommands("Burek", R.id.send_sms_command);
        // An exact list, so it also checks the order and that the SMS list holds only these two
        // commands.
        assertEquals(List.of("SOS number", "Sets the SOS phone number", "Interval and status",
                "Sets the reporting interval in minutes, then asks for the status"), commands());

        chooseCommand("SOS number");
        // Choosing an SMS command first shows this notice; its negative button leads on to the
        // parameter screen.
        assertEquals("This command is sent by SMS", AppHost.dialogMessage());
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen().contains("The command takes 1 SMS."));
        editText(AppHost.top(activity).getView()).setText("+48600700800");
        confirm();

        // The sms: URI is addressed to the device's own number, while the number typed in goes
        // into the body through the command's template.
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms", sms.getData().getScheme());
        assertEquals("+48500100200", sms.getData().getSchemeSpecificPart());
        assertEquals("SOS,+48600700800#", sms.getStringExtra("sms_body"));
        // With a single SMS the app shows the message for the last one straight away.
        assertEquals(activity.getString(R.string.alert_sms_last_command_message), AppHost.dialogMessage());
    }

    /**
     * Native graphics, so the platform's own NumberPicker code draws the interval row.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void smsCommandOfTwoMessagesSendsThemOneAfterTheOther() throws Exception {
        logIn("anna@example.com", "anna1234");
        openCommands("Burek", R.id.send_sms_command);
        chooseCommand("Interval and status");
        assertTrue(screen().contains("The command takes 2 SMS messages."));
        // Hours up to 24 from the parameter's upper bound, the picker's own range being 0 to 23.
        assertTrue(Collections.indexOfSubList(screen(), List.of("0", "h", "5", "min", "0", "s")) >= 0);
        confirm();

        // The interval's default, 300 s, divided by 60 as the template says.
        assertEquals("TIMER,5#", shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body"));
        // After the first of two messages the app shows the non-final message, and its positive
        // button starts the second SMS.
        assertEquals(activity.getString(R.string.alert_sms_command_message), AppHost.dialogMessage());
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("STATUS#", shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body"));
        assertEquals(activity.getString(R.string.alert_sms_last_command_message), AppHost.dialogMessage());
    }

    /**
     * A template opening with a placeholder and one right after it, a sum over the text typed.
     */
    @Test
    public void smsTemplateOpeningWithPlaceholdersTakesTheValueOrSaysItIsWrong() throws Exception {
        JsonObject data = AppHost.sampleData();
        // Rewrites the SMS template of the sos command in the first device model before the server
        // is started with this data.
        for (JsonElement command : data.getAsJsonArray("deviceModels").get(0).getAsJsonObject().getAsJsonArray("commandTypes"))
            if ("sos".equals(command.getAsJsonObject().get("commandName").getAsString()))
                command.getAsJsonObject().addProperty("commandSMS", "{number}{number,1,+}#");
        // The running server was started with the unchanged data, so it is replaced.
        server.stop();
        server = AppHost.startServer(data);
        logIn("anna@example.com", "anna1234");
        openCommands("Burek", R.id.send_sms_command);
        chooseCommand("SOS number");
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        EditText number = editText(AppHost.top(activity).getView());

        // "abc" cannot be summed, so confirming shows the general error instead of starting the
        // messaging app.
        number.setText("abc");
        confirm();
        assertEquals(activity.getString(R.string.err_general_message), AppHost.dialogMessage());
        number.setText("123");
        confirm();
        // "123" fills the first placeholder as typed and the second as 123 + 1 = 124, which gives
        // "123124#".
        assertEquals("123124#", shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body"));
    }

    @Test
    public void textParameterForAnEmailAddressGetsTheEmailKeyboard() throws Exception {
        server.stop();
        // Serialises the sample data, swaps the phone constraint for an email one in the text
        // (String.replace covers every occurrence) and parses it back before the server starts.
        server = AppHost.startServer(JsonParser.parseString(AppHost.sampleData().toString()
                .replace("\"constraintValue\":\"phone\"", "\"constraintValue\":\"email\"")).getAsJsonObject());
        logIn("anna@example.com", "anna1234");
        openCommands("Burek", R.id.send_sms_command);
        chooseCommand("SOS number");
        clickButton(DialogInterface.BUTTON_NEGATIVE);

        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                editText(AppHost.top(activity).getView()).getInputType());
    }

    @Test
    public void smsCommandNeedsTheDevicesPhoneNumber() throws Exception {
        logIn("anna@example.com", "anna1234");
        // The second device has no phone number, so the SMS button stops at an alert.
        openCommands("Mruczek", R.id.send_sms_command);

        assertEquals(activity.getString(R.string.alert_unknown_phone_number_command_message), AppHost.dialogMessage());
        // The latest dialog is that alert, and it holds no command list.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.lv_commands));
    }

    /**
     * The hidden demo shows the trackman details, which have the arm and disarm buttons; its
     * devices have no known model.
     */
    @Test
    public void armInTheDemoSaysTheModelDoesNotSupportIt() throws Exception {
        logIn("@@/dm/root", "demo");
        // The device names are not known in advance here, so the first one is read from the
        // database; releaseDbContext pairs with the getDbContext call.
        List<Device> devices = Configuration.getDbContext(context).getDeviceDao().queryForAll();
        Configuration.releaseDbContext();
        host.click(AppHost.row(activity.findViewById(R.id.content), devices.get(0).getName()));
        host.click(activity, R.id.device_details_arm);

        assertEquals(activity.getString(R.string.alert_device_details_model_not_supported_message),
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * With trackman's own screens (MainFactory's defaults) the details have the buttons and the
     * model has the commands.
     */
    @Test
    public void armAndDisarmAreSentWhereTheModelHasThem() throws Exception {
        // Must run before logIn so the activity is built with MainFactory's default screens.
        Configuration.setUp(new MainFactory.Builder().create());
        logIn("anna@example.com", "anna1234");
        host.click(AppHost.row(activity.findViewById(R.id.content), "Burek"));

        host.click(activity, R.id.device_details_arm);
        assertEquals("autoAlarmArm sent to Burek", AppHost.dialogMessage());
        host.click(activity, R.id.device_details_disarm);
        assertEquals("autoAlarmDisarm sent to Burek", AppHost.dialogMessage());
    }

    /**
     * The app is left while the command is on its way; once back and left again, the details sync
     * no more.
     */
    @Test
    public void commandAnsweredWhileAwayLeavesNoRefreshRunning() throws Exception {
        // Builds the activity directly instead of calling logIn, keeping the controller for pause
        // and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        host.settle();
        host.logIn(activity, "anna@example.com", "anna1234");
        host.click(AppHost.row(activity.findViewById(R.id.content), "Burek"));
        // Clicked without settle, so the command is still on its way when the app is paused.
        activity.findViewById(R.id.pet_details_infrequent_positions).performClick();
        controller.pause();
        host.settle();
        controller.resume();
        host.settle();
        // The sequence ends with the activity paused, so the looper time below passes while the
        // app is in the background.
        controller.pause();

        // Two minutes of main-looper time let any scheduled refresh run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Intent started;
        // Drains every service start recorded so far; any SYNC_DEVICES start fails the test.
        while ((started = shadowOf(activity.getApplication()).getNextStartedService()) != null)
            assertFalse("pl.talrotro.autogts.action.SYNC_DEVICES".equals(started.getAction()));
    }

    @Test
    public void frequencyButtonOfTheDevicesFrequencyIsShownActive() throws Exception {
        // Set before the login, so the first device's frequent button is the one marked.
        Configuration.getPrefs(context).setFrequentPositionFrequency(60);
        logIn("anna@example.com", "anna1234");
        host.click(AppHost.row(activity.findViewById(R.id.content), "Burek"));

        // Each frequency button's background colour is compared with the drawable resource it is
        // expected to use.
        assertEquals(color(R.drawable.pet_details_left_up_red), shown(R.id.pet_details_frequent_positions));
        assertEquals(color(R.drawable.pet_details_right_up), shown(R.id.pet_details_infrequent_positions));

        // Mruczek reports no frequency.
        activity.onBackPressed();
        host.settle();
        host.click(AppHost.row(activity.findViewById(R.id.content), "Mruczek"));
        assertEquals(color(R.drawable.pet_details_left_up), shown(R.id.pet_details_frequent_positions));
    }

    @Test
    public void frequencyButtonSendsItsPresetAndTheMarkMovesAfterTheRefresh() throws Exception {
        logIn("anna@example.com", "anna1234");
        host.click(AppHost.row(activity.findViewById(R.id.content), "Burek"));
        assertEquals(color(R.drawable.pet_details_right_up), shown(R.id.pet_details_infrequent_positions));

        host.click(activity, R.id.pet_details_infrequent_positions);
        assertEquals("positionFrequency seconds=600 sent to Burek", AppHost.dialogMessage());
        assertEquals(color(R.drawable.pet_details_right_up_red), shown(R.id.pet_details_infrequent_positions));
    }

    private int shown(int buttonId) {
        // The colour of the button's current background.
        return color(activity.findViewById(buttonId).getBackground());
    }

    private int color(int drawableId) {
        // The colour of a drawable resource, for comparison with a button's background.
        return color(context.getDrawable(drawableId));
    }

    private static int color(Drawable drawable) {
        // Throws ClassCastException when the drawable is not a GradientDrawable; the default
        // colour of its ColorStateList is the one drawn in the normal state.
        return ((GradientDrawable) drawable).getColor().getDefaultColor();
    }
}
