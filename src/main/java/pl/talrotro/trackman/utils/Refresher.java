/*
 * Runs a task immediately and then every interval seconds until stop is called. It runs on the
 * thread that created the Refresher, which must have a Looper for new Handler().
 */
package pl.talrotro.trackman.utils;

import android.os.Handler;

public class Refresher {
    private Handler handler;
    private Runnable runnable;
    private int interval;

    public Refresher(final Runnable task, int interval) {
        handler = new Handler();
        this.interval = interval * 1000;
        runnable = new Runnable() {
            @Override
            public void run() {
                task.run();
                // Rescheduling happens after the task ends, so each gap is counted from the end of
                // a run; an interval of 30 gives 30000 ms.
                handler.postDelayed(runnable, Refresher.this.interval);
            }
        };
    }

    public void start() {
        runnable.run();
    }

    public void stop() {
        handler.removeCallbacks(runnable);
    }
}
