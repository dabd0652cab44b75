// Stand-in for the support-v4 android.support.v4.content.AsyncTaskLoader: the framework AsyncTaskLoader does the work
// (through the stand-in Loader).
package android.support.v4.content;

import android.content.Context;

public abstract class AsyncTaskLoader<D> extends Loader<D> {
    public AsyncTaskLoader(Context context) {
        super(context);
    }
}
