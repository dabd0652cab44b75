/*
 * Lays out its first child as the largest square that fits and centres it. The layout takes its
 * own size from the default ViewGroup measurement. It then gives the child an exact width and
 * height equal to its own smaller side. Other children are neither measured nor laid out.
 */
package pl.talrotro.androidcommons.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class SquaringLayout extends ViewGroup {
    public SquaringLayout(Context context) {
        super(context);
    }

    public SquaringLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquaringLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SquaringLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // Needs at least one child, because getChildAt(0) returns null otherwise.
        getChildAt(0).measure(
                MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int centerX = getMeasuredWidth() / 2;
        int centerY = getMeasuredHeight() / 2;
        // Example: a 300x200 layout gives centre (150, 100) and half size 100, so the child spans
        // 50,0 to 250,200.
        int halfChild = Math.min(centerX, centerY);
        getChildAt(0).layout(
                centerX - halfChild,
                centerY - halfChild,
                centerX + halfChild,
                centerY + halfChild);
    }
}
