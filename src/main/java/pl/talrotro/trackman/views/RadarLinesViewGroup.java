/*
 * Draws the radar's distance rings as arcs centred on the bottom-centre apex, limited to the wedge
 * angle, and labels each ring with its distance. bindFrontiers must be called before the first
 * layout: it sizes the arc array and the label children, one for each frontier after the first,
 * and tags each label with its FrontierInfo. onLayout reserves the height of the outermost label
 * at the top, recomputes the arc bounds from it and places each label just above its arc.
 */
package pl.talrotro.trackman.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.talrotro.androidcommons.utils.ContextUtils;
import pl.talrotro.trackman.R;

class RadarLinesViewGroup extends ViewGroup {
    private final Paint frontierPaint;

    private Radar.FrontierInfo[] frontiers;
    private RectF[] frontierRects;

    /**
     * Height reserved above the outermost ring for its label; it is 0 until the first layout, and
     * Radar reads it through getReservedTop.
     */
    private int paddingTop = 0;

    private final float angle;                    //angle of the "golden section"


    public RadarLinesViewGroup(Context context, float angle) {
        super(context);

        frontierPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        frontierPaint.setColor(ContextCompat.getColor(context, R.color.radarLine));
        frontierPaint.setStrokeWidth(ContextUtils.dpToPx(context, 1f));
        frontierPaint.setStyle(Paint.Style.STROKE);

        this.angle = angle;

        setWillNotDraw(false);
    }

    public void bindFrontiers(Radar.FrontierInfo[] frontiers) {
        this.frontiers = frontiers;

        // The first frontier gets no arc and no label, so five frontiers give four of each.
        frontierRects = new RectF[this.frontiers.length - 1];

        while (getChildCount() + 1 > frontiers.length) {
            removeView(getChildAt(0));
        }

        while (getChildCount() + 1 < frontiers.length) {
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(textView);
        }

        // Label i shows frontiers[i+1], for example "5.0 m", because the distance is a double.
        for (int i=0;i<getChildCount();i++) {
            TextView textView = (TextView) getChildAt(i);

            Radar.FrontierInfo info = frontiers[i+1];
            textView.setTag(info);
            textView.setText(info.distance + " m");
        }

        // Before the first measure these sizes are 0 and the rects collapse to a point; onLayout
        // computes them again.
        recalculateFrontierRects(getMeasuredWidth(), getMeasuredHeight());
        invalidate();
    }

    private void recalculateFrontierRects(int w, int h) {
        for(int i=1;i< frontiers.length;i++){
            // Each arc belongs to a circle centred on the bottom-centre point with radius
            // position·(h − paddingTop), so a position of 1.0 reaches exactly y = paddingTop.
            float radius = (float) frontiers[i].position * (h - paddingTop);
            frontierRects[i-1] = new RectF(
                    0.5f*w - radius,
                    h - radius,
                    0.5f*w + radius,
                    h + radius);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The last label belongs to the outermost frontier, and its height becomes the reserved
        // top so that label fits above the topmost arc. This needs at least one child.
        paddingTop = getChildAt(getChildCount()-1).getMeasuredHeight();

        recalculateFrontierRects(getWidth(), getHeight());

        for(int i=0;i<getChildCount();i++){
            TextView childText = (TextView) getChildAt(i);
            Radar.FrontierInfo fi = (Radar.FrontierInfo) childText.getTag();

            int centreX = (int) (0.5f*getWidth());
            // The label's bottom sits on its arc's topmost point: centreY = (1 − position)·(h −
            // paddingTop) + paddingTop.
            int centreY = (int) ((1. - fi.position) * (getHeight() - paddingTop) + paddingTop);

            childText.layout(
                    centreX - childText.getMeasuredWidth() / 2,
                    centreY - childText.getMeasuredHeight(),
                    centreX + childText.getMeasuredWidth() / 2,
                    centreY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for(RectF frontierRect : frontierRects) {
            // Each arc is centred on straight up (270°) and spans the same angle as the Radar
            // wedge.
            canvas.drawArc(frontierRect, 270 - (angle / 2f), angle, false, frontierPaint);
        }
    }


    public int getReservedTop() {
        return paddingTop;
    }
}
