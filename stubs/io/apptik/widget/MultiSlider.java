// Stand-in for the apptik MultiSlider library io.apptik.widget.MultiSlider: a plain slider with two thumbs over
// min..max (0..100, or the layout's scaleMin/scaleMax), drawn as a line with dots; a touch moves the nearest thumb.
package io.apptik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MultiSlider extends View {
    private final Thumb[] thumbs;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int min = 0;
    private int max = 100;
    private Thumb touched;
    private OnThumbValueChangeListener listener;

    public MultiSlider(Context context) {
        this(context, null);
    }

    public MultiSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("scaleMin".equals(attrs.getAttributeName(i))) {
                min = attrs.getAttributeIntValue(i, min);
            } else if ("scaleMax".equals(attrs.getAttributeName(i))) {
                max = attrs.getAttributeIntValue(i, max);
            }
        }
        thumbs = new Thumb[]{new Thumb(min), new Thumb(max)};
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public Thumb getThumb(int index) {
        return thumbs[index];
    }

    public void setOnThumbValueChangeListener(OnThumbValueChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, paint);
        for (Thumb thumb : thumbs) {
            canvas.drawCircle(xOf(thumb.value), y, y / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touched = thumbs[0];
            for (Thumb thumb : thumbs) {
                if (Math.abs(xOf(thumb.value) - event.getX()) < Math.abs(xOf(touched.value) - event.getX())) {
                    touched = thumb;
                }
            }
        }
        if (touched != null) {
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            touched.setValue(Math.round(min + (event.getX() - getPaddingLeft()) / width * (max - min)));
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            touched = null;
        }
        return true;
    }

    private float xOf(int value) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + (max == min ? 0 : width * (value - min) / (max - min));
    }

    public class Thumb {
        private int value;

        private Thumb(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Clamps to min..max; a change is reported to the listener and redrawn.
         */
        public void setValue(int value) {
            value = Math.max(min, Math.min(max, value));
            if (value == this.value) {
                return;
            }
            this.value = value;
            invalidate();
            if (listener != null) {
                int index = this == thumbs[0] ? 0 : 1;
                listener.onValueChanged(MultiSlider.this, this, index, value);
            }
        }
    }

    public interface OnThumbValueChangeListener {
        void onValueChanged(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value);
    }
}
