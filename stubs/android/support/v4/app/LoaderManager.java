// Stand-in for the support-v4 android.support.v4.app.LoaderManager: a fragment's loaders by id, started and stopped
// with the fragment, their results handed to the callbacks on the main thread and again when the view is recreated.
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

    private final SparseArray<LoaderInfo> mLoaders = new SparseArray<>();
    private boolean mStarted;

    LoaderManager(boolean started) {
        mStarted = started;
    }

    /**
     * Reuses the loader with this id if there is one (handing its last result to the new
     * callbacks), otherwise creates it; it is started when the manager is.
     */
    @SuppressWarnings("unchecked")
    public <D> Loader<D> initLoader(int id, Bundle args, LoaderCallbacks<D> callback) {
        LoaderInfo info = mLoaders.get(id);
        if (info == null) {
            info = createLoader(id, args, callback);
        } else {
            info.mCallbacks = (LoaderCallbacks<Object>) (LoaderCallbacks<?>) callback;
            if (info.mHaveData && mStarted) {
                info.callOnLoadFinished(info.mData);
            }
        }
        return (Loader<D>) info.mLoader;
    }

    /**
     * Abandons the loader with this id (without onLoaderReset) and creates a new one.
     */
    @SuppressWarnings("unchecked")
    public <D> Loader<D> restartLoader(int id, Bundle args, LoaderCallbacks<D> callback) {
        LoaderInfo info = mLoaders.get(id);
        if (info != null) {
            mLoaders.remove(id);
            info.mDeliveredData = false;
            info.destroy();
        }
        return (Loader<D>) createLoader(id, args, callback).mLoader;
    }

    public void destroyLoader(int id) {
        LoaderInfo info = mLoaders.get(id);
        if (info != null) {
            mLoaders.remove(id);
            info.destroy();
        }
    }

    @SuppressWarnings("unchecked")
    private LoaderInfo createLoader(int id, Bundle args, LoaderCallbacks<?> callback) {
        LoaderInfo info = new LoaderInfo(id, (LoaderCallbacks<Object>) callback);
        info.mLoader = info.mCallbacks.onCreateLoader(id, args);
        mLoaders.put(id, info);
        if (mStarted) {
            info.start();
        }
        return info;
    }

    void doStart() {
        mStarted = true;
        for (int i = mLoaders.size() - 1; i >= 0; i--) {
            mLoaders.valueAt(i).start();
        }
    }

    void doStop() {
        for (int i = mLoaders.size() - 1; i >= 0; i--) {
            mLoaders.valueAt(i).stop();
        }
        mStarted = false;
    }

    void doReportNextStart() {
        for (int i = mLoaders.size() - 1; i >= 0; i--) {
            mLoaders.valueAt(i).mReportNextStart = true;
        }
    }

    /**
     * After the view was recreated the callbacks get the last result again.
     */
    void doReportStart() {
        for (int i = mLoaders.size() - 1; i >= 0; i--) {
            LoaderInfo info = mLoaders.valueAt(i);
            if (info.mStarted && info.mReportNextStart) {
                info.mReportNextStart = false;
                if (info.mHaveData) {
                    info.callOnLoadFinished(info.mData);
                }
            }
        }
    }

    void doDestroy() {
        for (int i = mLoaders.size() - 1; i >= 0; i--) {
            mLoaders.valueAt(i).destroy();
        }
        mLoaders.clear();
    }

    private class LoaderInfo implements android.content.Loader.OnLoadCompleteListener<Object> {
        final int mId;
        LoaderCallbacks<Object> mCallbacks;
        Loader<Object> mLoader;
        Object mData;
        boolean mHaveData;
        boolean mDeliveredData;
        boolean mStarted;
        boolean mReportNextStart;
        boolean mListenerRegistered;
        boolean mDestroyed;

        LoaderInfo(int id, LoaderCallbacks<Object> callbacks) {
            mId = id;
            mCallbacks = callbacks;
        }

        void start() {
            if (mStarted) {
                return;
            }
            mStarted = true;
            if (!mListenerRegistered) {
                mLoader.registerListener(mId, this);
                mListenerRegistered = true;
            }
            mLoader.startLoading();
        }

        void stop() {
            mStarted = false;
            if (mListenerRegistered) {
                mListenerRegistered = false;
                mLoader.unregisterListener(this);
                mLoader.stopLoading();
            }
        }

        void destroy() {
            mDestroyed = true;
            boolean needReset = mDeliveredData;
            mDeliveredData = false;
            if (mHaveData && needReset) {
                mCallbacks.onLoaderReset(mLoader);
            }
            mData = null;
            mHaveData = false;
            if (mListenerRegistered) {
                mListenerRegistered = false;
                mLoader.unregisterListener(this);
            }
            mLoader.reset();
        }

        /**
         * A result equal (by identity) to the one already delivered is not delivered again.
         */
        @Override
        public void onLoadComplete(android.content.Loader<Object> loader, Object data) {
            if (mDestroyed || mLoaders.get(mId) != this) {
                return;
            }
            if (mData != data || !mHaveData) {
                mData = data;
                mHaveData = true;
                if (mStarted) {
                    callOnLoadFinished(data);
                }
            }
        }

        void callOnLoadFinished(Object data) {
            mCallbacks.onLoadFinished(mLoader, data);
            mDeliveredData = true;
        }
    }
}
