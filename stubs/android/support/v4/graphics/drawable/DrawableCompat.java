// Stand-in for the support-v4 android.support.v4.graphics.drawable.DrawableCompat: on API 23+ a drawable needs no
// wrapper for tinting, so wrap returns it.
package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

public final class DrawableCompat {
    public static Drawable wrap(Drawable drawable) {
        return drawable;
    }
}
