// Stand-in for the support-v4 android.support.v4.app.ActivityCompat: the framework Activity does the work.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // No fallback below API 23, unlike the library.
        activity.requestPermissions(permissions, requestCode);
    }
}
