// Stand-in for the support-v4 android.support.v4.content.Loader. Every loader of the project is an AsyncTaskLoader, and
// the support AsyncTaskLoader must be a support Loader, so this base is the framework AsyncTaskLoader: it loads on a
// background thread and delivers on the main thread.
package android.support.v4.content;

import android.content.AsyncTaskLoader;
import android.content.Context;

public abstract class Loader<D> extends AsyncTaskLoader<D> {
    public Loader(Context context) {
        super(context);
    }
}
