package pl.talrotro.androidcommons.drawables;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * A round swatch of one colour, darker while pressed.
 */
public class ColorStateDrawable {
    public static Drawable fromColor(Context context, int color) {
        StateListDrawable drawable = new StateListDrawable();
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        drawable.addState(new int[]{android.R.attr.state_pressed}, circle(Color.HSVToColor(Color.alpha(color), hsv)));
        drawable.addState(new int[0], circle(color));
        return drawable;
    }

    private static Drawable circle(int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        return circle;
    }
}
