/*
 * Runs MainActivity once outside the test command: main feeds this class to JUnitCore so
 * Robolectric can host the activity, prints any failure traces and exits with 0 on success and 1
 * otherwise. The start method picks a server (a local TrackingServer unless -Dpetio.server names
 * one), stores its address, builds and settles the activity, optionally logs in, then draws the
 * window into a PNG and prints the texts on screen and the latest toast. The finally block shuts
 * the host down and stops only a server it started itself.
 */
package pl.talrotro.petio.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import pl.talrotro.trackman.configuration.Configuration;
import server.TrackingServer;

/**
 * The start command (README, "Start"): runs MainActivity with Robolectric as its host, against the
 * stand-in server on loopback or the server address in -Dpetio.server, lets it settle, writes
 * target/start.png and prints the texts on screen. With -Dpetio.login it first logs in as the
 * sample user. Not a test: its name is outside the test command's patterns.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MainActivityStart {

    public static void main(String[] args) {
        // Must be set before JUnitCore runs the Robolectric runner.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(MainActivityStart.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String address = System.getProperty("petio.server");
        TrackingServer server = null;
        if (address == null) {
            // Port 0 lets the system pick a free port; getBaseUrl then gives the address to use.
            server = TrackingServer.start(new File("stubs/server/sample-data.json"), 0);
            address = server.getBaseUrl();
        }
        // Stored before the activity is built so its first requests already go to this address.
        Configuration.getPrefs(context).setServerAddress(address);
        AppHost host = new AppHost();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            host.settle();
            if (Boolean.getBoolean("petio.login")) {
                host.logIn(activity, "anna@example.com", "anna1234");
            }

            View decor = activity.getWindow().getDecorView();
            // Uses the decor's size after setup and settle; the NATIVE graphics mode on the class
            // is what draws real pixels into it.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG ignores the quality argument; the file is overwritten on each run.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getPath());
            for (String text : AppHost.texts(decor))
                System.out.println(text);
            // Only the latest toast is printed, not every toast shown.
            if (ShadowToast.getTextOfLatestToast() != null)
                System.out.println("Message: " + ShadowToast.getTextOfLatestToast());
        } finally {
            host.shutdown();
            // A server given through -Dpetio.server is not stopped here.
            if (server != null)
                server.stop();
        }
    }
}
