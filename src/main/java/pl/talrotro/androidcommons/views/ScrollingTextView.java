/*
 * Makes a single-line TextView whose text scrolls as a marquee without end. TextView runs its
 * marquee only while the view counts as focused. So isFocused always reports true, and focus-loss
 * callbacks are not passed on, which keeps the scroll running when focus moves elsewhere.
 */
package pl.talrotro.androidcommons.views;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {
    public ScrollingTextView(Context context) {
        super(context);
        prepareMarquee();
    }

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepareMarquee();
    }

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prepareMarquee();
    }

    private void prepareMarquee() {
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 repeats the marquee indefinitely.
        setMarqueeRepeatLimit(-1);
        // Lets the single line stay wider than the view, so there is text to scroll.
        setHorizontallyScrolling(true);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if(focused)
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        if(focused)
            super.onWindowFocusChanged(focused);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
