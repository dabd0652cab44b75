/*
 * Inflates a small layout that shows a drawable with a checkmark over it, and lets callers set the
 * drawable and toggle the mark.
 */
package pl.talrotro.androidcommons.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import pl.talrotro.androidcommons.R;

public class DrawableSwatch extends FrameLayout {
    private ImageView drawableContainer;
    private ImageView checkImage;

    public DrawableSwatch(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.custom_drawable_swatch, this);
        drawableContainer = (ImageView) findViewById(R.id.drawable_container);
        checkImage = (ImageView) findViewById(R.id.icon_picker_checkmark);
    }

    public void setDrawable(Drawable drawable) {
        drawableContainer.setImageDrawable(drawable);
    }

    public void setChecked(boolean checked) {
        if (checked) {
            checkImage.setVisibility(View.VISIBLE);
        } else {
            // Uses GONE rather than INVISIBLE, so the hidden checkmark takes up no space in the
            // layout.
            checkImage.setVisibility(View.GONE);
        }
    }
}
