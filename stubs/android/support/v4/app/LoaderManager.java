// Stand-in for the support-v4 android.support.v4.app.LoaderManager: a fragment's loaders by id. They load while the
// fragment is started; each result goes to the callbacks on the main thread, unless the fragment's current view
// already has it, so a view made again gets the last result at the next start.
package android.support.v4.app;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.SparseArray;

public class LoaderManager {
    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);
    }

    private final SparseArray<Slot> slots = new SparseArray<>();
    /** Whether the fragment is started. */
    private boolean running;

    /**
     * Creates the loader with this id, or takes the one there is for these callbacks; a result it
     * already has is handed to them now if the fragment is started.
     */
    @SuppressWarnings("unchecked")
    public <D> Loader<D> initLoader(int id, Bundle args, LoaderCallbacks<D> callbacks) {
        Slot slot = slots.get(id);
        if (slot == null) {
            return (Loader<D>) open(id, args, callbacks).loader;
        }
        slot.callbacks = (LoaderCallbacks<Object>) (LoaderCallbacks<?>) callbacks;
        if (running && slot.hasResult) {
            slot.report();
        }
        return (Loader<D>) slot.loader;
    }

    /**
     * Drops the loader with this id and creates a new one; the callbacks keep the old result
     * until the new one comes.
     */
    @SuppressWarnings("unchecked")
    public <D> Loader<D> restartLoader(int id, Bundle args, LoaderCallbacks<D> callbacks) {
        Slot old = slots.get(id);
        if (old != null) {
            old.close(false);
        }
        return (Loader<D>) open(id, args, callbacks).loader;
    }

    /**
     * Drops the loader with this id; callbacks that had its result get onLoaderReset.
     */
    public void destroyLoader(int id) {
        Slot slot = slots.get(id);
        if (slot != null) {
            slots.remove(id);
            slot.close(true);
        }
    }

    @SuppressWarnings("unchecked")
    private Slot open(int id, Bundle args, LoaderCallbacks<?> callbacks) {
        Slot slot = new Slot((LoaderCallbacks<Object>) callbacks);
        slot.loader = slot.callbacks.onCreateLoader(id, args);
        slot.loader.registerListener(id, slot);
        slots.put(id, slot);
        if (running) {
            slot.loader.startLoading();
        }
        return slot;
    }

    /**
     * After the fragment's onStart: results its view has not had yet go to the callbacks, and
     * the loaders start.
     */
    void start() {
        if (running) {
            return;
        }
        running = true;
        for (int i = 0; i < slots.size(); i++) {
            Slot slot = slots.valueAt(i);
            if (slot.hasResult && !slot.shown) {
                slot.report();
            }
            slot.loader.startLoading();
        }
    }

    void stop() {
        running = false;
        for (int i = 0; i < slots.size(); i++) {
            slots.valueAt(i).loader.stopLoading();
        }
    }

    /**
     * The fragment's view is gone; the next view needs the results again.
     */
    void viewGone() {
        for (int i = 0; i < slots.size(); i++) {
            slots.valueAt(i).shown = false;
        }
    }

    void destroy() {
        for (int i = 0; i < slots.size(); i++) {
            slots.valueAt(i).close(true);
        }
        slots.clear();
    }

    /**
     * One loader, the callbacks it reports to, and its last result.
     */
    private class Slot implements android.content.Loader.OnLoadCompleteListener<Object> {
        LoaderCallbacks<Object> callbacks;
        Loader<Object> loader;
        Object result;
        boolean hasResult;
        /** Whether the fragment's current view has had the result. */
        boolean shown;

        Slot(LoaderCallbacks<Object> callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public void onLoadComplete(android.content.Loader<Object> completed, Object data) {
            if (hasResult && data == result && shown) {
                return;
            }
            result = data;
            hasResult = true;
            shown = false;
            if (running) {
                report();
            }
        }

        void report() {
            shown = true;
            callbacks.onLoadFinished(loader, result);
        }

        void close(boolean tellCallbacks) {
            if (tellCallbacks && hasResult) {
                callbacks.onLoaderReset(loader);
            }
            loader.unregisterListener(this);
            loader.reset();
        }
    }
}
