// Stand-in for the support-v4 android.support.v4.os.ResultReceiver: the framework ResultReceiver.
package android.support.v4.os;

import android.os.Handler;

public class ResultReceiver extends android.os.ResultReceiver {
    public ResultReceiver(Handler handler) {
        super(handler);
    }
}
