/*
 * Builds a copy of the swatch drawable tinted with the given color.
 */
package pl.talrotro.trackman.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import pl.talrotro.trackman.R;

public class DrawableFactory {
    public static Drawable createSwatch(Context context, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.color_picker_swatch);
        drawable = DrawableCompat.wrap(drawable);
        // mutate() gives this drawable its own state, so the color filter does not spread to other
        // drawables loaded from the same resource.
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        return drawable;
    }
}
