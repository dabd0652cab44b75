package pl.talrotro.petio.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.talrotro.petio.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.OrmHelper;
import server.TrackingServer;

/**
 * Does the host's part for the app under Robolectric: runs the services it starts, its background
 * loads and the main looper until nothing is left to do; and types, taps and reads the screen as a user.
 */
public class AppHost {
    /**
     * One thread, so an empty task that has finished means every task submitted before it has
     * finished too.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    /**
     * Started services that are not IntentServices keep running, as on a device, until they stop themselves.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();
    private int startId;

    public AppHost() {
        // AsyncTasks run on this executor, so settle and idle can wait for them.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /**
     * Also closes the database helper, which is static and would give the next test this test's
     * database.
     */
    public void shutdown() {
        background.shutdownNow();
        // The executor is stopped first, so no background task still uses the helper while it is
        // closed.
        OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), OrmHelper.class).close();
        OpenHelperManager.setHelper(null);
    }

    /**
     * The stand-in server's sample data, to start the server on as it is or changed.
     */
    public static JsonObject sampleData() throws IOException {
        try (FileReader in = new FileReader("stubs/server/sample-data.json")) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /**
     * Starts the stand-in server on loopback and points the app's server address setting at it.
     */
    public static TrackingServer startServer(JsonObject data) throws IOException {
        // Port 0 picks a free port. The possibly changed data is handed over as UTF-8 bytes.
        TrackingServer server = TrackingServer.start(new ByteArrayInputStream(data.toString().getBytes(StandardCharsets.UTF_8)), 0);
        Configuration.getPrefs(RuntimeEnvironment.getApplication()).setServerAddress(server.getBaseUrl());
        return server;
    }

    public static TrackingServer startServer() throws IOException {
        return startServer(sampleData());
    }

    /**
     * Idle means three rounds in a row with no service started; work due later (refreshers) waits.
     */
    public void settle() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Any service started sets quiet back to 0. The cap of 500 rounds stops services that keep
        // starting one another from hanging the test.
        for (int round = 0, quiet = 0; quiet < 3 && round < 500; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Waits for the background tasks queued so far.
            background.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
            // Runs what the finished background tasks posted back to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            idleServiceThreads();
            // One service is run per round, so what it posts is idled before the next one.
            Intent intent = app.getNextStartedService();
            quiet = intent == null ? quiet + 1 : 0;
            if (intent != null)
                runService(intent);
        }
    }

    /**
     * Runs the main looper and the background loads until both are done, leaving the services the
     * app started for the next settle() (as on a slow network).
     */
    public void idle() throws Exception {
        // A finished background task may post to the main looper, so the loop repeats until the
        // main looper is idle.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            background.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }

    private void runService(Intent intent) throws ClassNotFoundException {
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        // An IntentService handles a single intent and is then destroyed, as its worker does on a
        // device.
        if (IntentService.class.isAssignableFrom(type)) {
            Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
            return;
        }
        ServiceController<? extends Service> service = running.get(type);
        // A service that stopped itself is destroyed, and a new one is created for the next
        // intent, as the system would do.
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
        }
        if (service == null) {
            service = Robolectric.buildService(type, intent).create();
            running.put(type, service);
        }
        // startId grows across all services and is never reused.
        service.withIntent(intent).startCommand(0, ++startId);
    }

    /**
     * Runs what the services' own threads (HandlerThreads) have been given, on those threads.
     */
    private static void idleServiceThreads() {
        for (Looper looper : ShadowLooper.getAllLoopers())
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive())
                shadowOf(looper).idle();
    }

    /**
     * Lets the main looper's clock run on by that many seconds, so that what falls due runs, then settles.
     */
    public void idleFor(int seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    /**
     * Starts MainActivity, lets it settle and logs in as the user would, typing into the form.
     */
    public MainActivity startLoggedIn(String email, String password) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        logIn(activity, email, password);
        return activity;
    }

    public void logIn(Activity activity, String email, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.et_login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        settle();
    }

    /**
     * Taps the view (an item of a list through its list, as a finger does) and settles.
     */
    public void click(View view) throws Exception {
        // performClick on a list row does not reach the list's item click listener, so the tap
        // goes through the list with the row's position and id.
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        settle();
    }

    public void click(Activity activity, int id) throws Exception {
        click(activity.findViewById(id));
    }

    /**
     * The screen shown in the activity's content, under any full-screen dialog.
     */
    public static Fragment screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * The full-screen dialog or editor over the screen, or null.
     */
    public static Fragment top(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * A finger drawn across the view, right to left or left to right, in its parent's terms.
     */
    public static void swipe(View parent, View view, boolean toLeft) {
        // The swipe runs along the row's vertical centre, 10 px inside each edge of the parent.
        // For a 400 px wide parent, toLeft goes from 390 to 10.
        float y = view.getTop() + view.getHeight() / 2f;
        float from = toLeft ? parent.getWidth() - 10 : 10;
        float to = toLeft ? 10 : parent.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        // The three events are 50 ms apart and share one down time, so they form a single gesture.
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
    }

    /**
     * Whether a progress dialog (the app's spinner) is showing.
     */
    public static boolean spinnerShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof ProgressDialog && dialog.isShowing())
                return true;
        return false;
    }

    public static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    public static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers())
            if (title.equals(marker.getTitle()))
                return marker;
        return null;
    }

    /**
     * What the server answers a GET of the path with the app's session, or null when it refuses.
     */
    public static JsonElement fromServer(TrackingServer server, String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        // The session goes in the APISESSIONID cookie. A null session id is sent as the text
        // "null".
        c.setRequestProperty("Cookie", "APISESSIONID=" + Configuration.getPrefs(RuntimeEnvironment.getApplication()).getApiSessionId());
        // Any code other than 200, including a redirect, gives null.
        if (c.getResponseCode() != 200)
            return null;
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        }
    }

    /**
     * The texts of the activity's window (a Dialog has a window of its own).
     */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * The text of each shown TextView (its hint when empty), in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        addTexts(view, texts);
        return texts;
    }

    private static void addTexts(View view, List<String> texts) {
        // A hidden or gone view is skipped together with its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field is read by its hint, so the labels of empty inputs also show up.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0)
                texts.add(text.toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                addTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * The shown view with this text, or with this hint while empty.
     */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence shown = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            // Returns the first match found depth-first, in layout order.
            if (shown != null && text.equals(shown.toString()))
                return view;
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * The view that takes a tap on the text: the one showing it or the nearest around it with a
     * click listener or in a list (a list's row).
     */
    public static View row(View root, String text) {
        View view = find(root, text);
        // Names the texts shown, so a failing test says what was there instead.
        if (view == null)
            throw new AssertionError(text + " not in " + texts(root));
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView))
            view = (View) view.getParent();
        return view;
    }
}
