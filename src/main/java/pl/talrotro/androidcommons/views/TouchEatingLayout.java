/*
 * Consumes every touch event that reaches the layout itself. Touches its children do not handle
 * stop here instead of passing on to views behind it or to its parent's handling.
 */
package pl.talrotro.androidcommons.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchEatingLayout extends FrameLayout {
    public TouchEatingLayout(Context context) {
        super(context);
    }

    public TouchEatingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchEatingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TouchEatingLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true also claims the rest of the gesture, so the later move and up events come
        // here too.
        return true;
    }
}
