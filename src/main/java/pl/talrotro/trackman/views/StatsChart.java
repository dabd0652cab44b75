/*
 * Draws a ring gauge: a full ring in the inactive colour with an arc in the active colour laid
 * over it, starting at the top and running clockwise for the active fraction. Each setter stores
 * its value and invalidates the view, so the next onDraw uses it.
 */
package pl.talrotro.trackman.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import pl.talrotro.androidcommons.utils.ContextUtils;

public class StatsChart extends View {
    private Paint inactivePaint;
    private Paint activePaint;

    private float strokeWidth;

    private float percentActive;

    public StatsChart(Context context) {
        super(context);
        init();
    }

    public StatsChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        strokeWidth = ContextUtils.dpToPx(getContext(), 4.f);

        inactivePaint = new Paint();
        inactivePaint.setStyle(Paint.Style.STROKE);
        inactivePaint.setColor(Color.GRAY);
        inactivePaint.setStrokeWidth(strokeWidth);

        activePaint = new Paint();
        activePaint.setStyle(Paint.Style.STROKE);
        activePaint.setColor(Color.BLUE);
        activePaint.setStrokeWidth(strokeWidth);
    }

    public void setInactiveColor(int color) {
        inactivePaint.setColor(color);
        invalidate();
    }
    public void setActiveColor(int color) {
        activePaint.setColor(color);
        invalidate();
    }


    /**
     * Takes a fraction of the circle, not a percentage: 0.25 sweeps 90°.
     */
    public void setPercentActive(float percentActive) {
        this.percentActive = percentActive;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounds shrink by one stroke width and shift by half of it, so the stroke, which is
        // centred on the oval's outline, stays inside the view.
        RectF arcBounds = new RectF(0, 0, getWidth() - strokeWidth, getHeight() - strokeWidth);
        arcBounds.offset(strokeWidth / 2f, strokeWidth / 2f);
        canvas.drawOval(arcBounds, inactivePaint);
        canvas.drawArc(arcBounds, 270, 360.f * percentActive, false, activePaint);
    }
}
