package pl.talrotro.trackman.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Button that can be clicked only when its position on screen is not transparent
 */
public class VisibleClickableButton extends ImageView {
    public VisibleClickableButton(Context context) {
        super(context);
    }

    public VisibleClickableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VisibleClickableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VisibleClickableButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean pointInView(float localX, float localY, float slop) {
        // Recreate image buffer
        int width = getWidth(), height = getHeight();
        // A full ARGB bitmap is rendered on every hit test, so the cost grows with the view's
        // area.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        draw(new Canvas(b));

        // Change touch position to fit in view if its slightly outside of this view
        if (localX < 0)
            localX += slop;
        else if (localX > width)
            localX -= slop;
        if (localY < 0)
            localY += slop;
        else if (localY > height)
            localY -= slop;

        // Get touch positions as in bitmap
        int tx = Math.round(localX), ty = Math.round(localY);
        boolean clickable = true;
        // Check if position is in range
        if(tx < 0 || tx >= width || ty < 0 || ty >= height)
            clickable = false;
        if(clickable) {
            // Get color
            int pix = b.getPixel(tx, ty);
            // Only a fully transparent black pixel counts as a miss. Any other pixel, even one
            // with zero alpha and non-zero colour bits, counts as a hit.
            if(pix == 0)
                clickable = false;
        }

        return clickable;
    }
}
