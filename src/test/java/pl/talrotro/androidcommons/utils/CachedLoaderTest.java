/*
 * CountLoader counts its loads and records every result passed to onReleaseResources. ListFragment
 * records each delivered result. setUp sends Robolectric's paused AsyncTask work to a
 * single-thread executor. settle alternates idling the main looper with draining that executor, so
 * each test can broadcast ACTION or drive the lifecycle and then check loads, deliveries and
 * releases. The tests cover reload on broadcast, a deferred reload while stopped, cache reuse on
 * restart, and release plus observer removal on destroy.
 */
package pl.talrotro.androidcommons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * A CachedLoader observed through LocalBroadcastObserver, as every loader of the app is, feeding a
 * fragment through its LoaderManager.
 */
@RunWith(RobolectricTestRunner.class)
public class CachedLoaderTest {
    private static final String ACTION = "pl.talrotro.autogts.action.DEVICE_LIST_CHANGED";

    /**
     * A single thread runs tasks in order, so waiting on an empty task submitted to it means every
     * earlier load has finished.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    private ActivityController<FragmentActivity> controller;
    private ListFragment fragment;

    static class Result {
        final int number;

        Result(int number) {
            this.number = number;
        }
    }

    /** Built like the loaders in trackman/loaders. */
    static class CountLoader extends CachedLoader<Result> {
        private final IObserver observer;
        /**
         * Incremented before the Result is built, so each result's number equals the load count: 1
         * for the first load, 2 after one broadcast.
         */
        int loads;
        final List<Result> released = new ArrayList<>();

        CountLoader(Context context) {
            super(context);
            observer = new LocalBroadcastObserver(this, ACTION);
        }

        @Override
        protected void onRegisterObserver() {
            observer.register();
        }

        @Override
        protected void onUnregisterObserver() {
            observer.unregister();
        }

        @Override
        protected void onReleaseResources(Result data) {
            released.add(data);
        }

        @Override
        public Result loadInBackground() {
            return new Result(++loads);
        }
    }

    public static class ListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Result> {
        final List<Result> delivered = new ArrayList<>();
        CountLoader loader;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            getLoaderManager().initLoader(0, null, this);
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            loader = new CountLoader(getActivity());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            delivered.add(data);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    @Before
    public void setUp() throws Exception {
        // Set before the activity is built, so the very first load already runs on the background
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        fragment = new ListFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(fragment, "list").commit();
        // The commit is asynchronous; settling runs it and the first load, so every test starts
        // with exactly one delivered result.
        settle();
    }

    @After
    public void tearDown() {
        background.shutdownNow();
    }

    /** Runs the main looper and the background loads until nothing is left to do. */
    private void settle() throws Exception {
        // Repeats the pair for several rounds, because a finished background load posts to the
        // main looper, which can start more background work.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            background.submit(() -> { }).get();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(String action) {
        LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(new Intent(action));
    }

    @Test
    public void reloadsOnItsBroadcastAndReleasesTheReplacedResult() throws Exception {
        assertEquals(1, fragment.delivered.size());

        broadcast(ACTION);
        settle();
        assertEquals(2, fragment.delivered.size());
        assertEquals(2, fragment.delivered.get(1).number);
        // The replaced result is released once the new one has been delivered.
        assertEquals(1, fragment.loader.released.size());
        assertSame(fragment.delivered.get(0), fragment.loader.released.get(0));
    }

    @Test
    public void stoppedLoaderReloadsOnRestartAfterBroadcast() throws Exception {
        // While stopped, the broadcast must not start a load, so the count stays at 1.
        controller.pause().stop();
        broadcast(ACTION);
        settle();
        assertEquals(1, fragment.loader.loads);

        // Restarting runs the load left pending by the broadcast, which delivers result number 2.
        controller.start().resume();
        settle();
        assertEquals(2, fragment.delivered.size());
        assertEquals(2, fragment.delivered.get(1).number);
    }

    @Test
    public void restartWithoutChangeKeepsCachedResult() throws Exception {
        // Without a broadcast, a restart reuses the cached result: no new load and no second
        // delivery.
        controller.pause().stop().start().resume();
        settle();
        assertEquals(1, fragment.loader.loads);
        assertEquals(1, fragment.delivered.size());
    }

    @Test
    public void destroyReleasesResultAndStopsObserving() throws Exception {
        CountLoader loader = fragment.loader;
        // Destroy releases the held result at once, with no settle. Afterwards sendBroadcast
        // returns false, because no receiver matches ACTION.
        controller.pause().stop().destroy();
        assertEquals(1, loader.released.size());

        // No receiver is left for the action.
        assertFalse(LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(new Intent(ACTION)));
    }
}
