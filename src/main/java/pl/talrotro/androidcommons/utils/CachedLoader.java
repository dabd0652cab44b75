/*
 * Keeps the last loaded result so a restarted loader hands it back at once instead of loading
 * again, and forces a new background load only when there is no data yet or content changed while
 * stopped. Subclasses register an observer when loading starts and unregister it on reset, and
 * free superseded, cancelled or reset data in onReleaseResources.
 */
package pl.talrotro.androidcommons.utils;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Cache's results at {@link CachedLoader} makes each request on single activity
 * instance return cached result
 */
public abstract class CachedLoader<D> extends AsyncTaskLoader<D> {
    private D data;

    /**
     * Client code register observer in this instance
     */
    protected abstract void onRegisterObserver();

    /**
     * Client code unregister created observer in this instance
     */
    protected abstract void onUnregisterObserver();

    protected void onReleaseResources(D data) {
    }

    public CachedLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) {
            onReleaseResources(data);
            return;
        }
        // The previous result is freed only after the new one is delivered, and not when the same
        // object is delivered again, as onStartLoading does.
        D oldData = this.data;
        this.data = data;

        if (isStarted()) {
            super.deliverResult(data);
        }

        if (oldData != null && oldData != data) {
            onReleaseResources(oldData);
        }
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        }
        onRegisterObserver();
        // True after onContentChanged arrived while the loader was stopped.
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();

        if (data != null) {
            onReleaseResources(data);
            data = null;
        }
        onUnregisterObserver();
    }

    @Override
    public void onCanceled(D data) {
        super.onCanceled(data);
        onReleaseResources(data);
    }
}
