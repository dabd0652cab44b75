/*
 * Checks that the refresher runs its task once on start, again after each full interval, and not
 * at all after stop.
 */
package pl.talrotro.trackman.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RefresherTest {
    @Test
    public void runsAtOnceThenEveryIntervalUntilStopped() {
        AtomicInteger runs = new AtomicInteger();
        // The second argument counts seconds: 29 seconds of idle time give no run, and the 30th
        // second gives the second run.
        Refresher refresher = new Refresher(runs::incrementAndGet, 30);

        refresher.start();
        assertEquals(1, runs.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(1, runs.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, runs.get());

        refresher.stop();
        // Five idle minutes after stop would span ten intervals, yet the count stays at 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(2, runs.get());
    }
}
