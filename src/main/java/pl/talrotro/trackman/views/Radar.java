/*
 * Draws a radar-style wedge that points up from the bottom centre of the view, with a sweeping
 * animation, distance rings and a red marker for one measured device. The constructor builds the
 * paints, the rotating animation, the marker bitmap and the three children. onSizeChanged rebuilds
 * the wedge path and starts a DrawAnimationTask sized to the view, onLayout places the children,
 * and onDraw fills and outlines the wedge. setMeasuredDistance turns a distance in metres into a
 * height through the frontiers table, which RadarLinesViewGroup also uses to place its rings, so
 * the marker and the rings line up.
 */
package pl.talrotro.trackman.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import pl.talrotro.androidcommons.utils.ContextUtils;
import pl.talrotro.trackman.R;

public class Radar extends ViewGroup {
    private final Paint bgPaint;
    private final Paint devicePaint;
    private final Paint borderPaint;

    static Bitmap animationBmp;

    private RadarLinesViewGroup linesViewGroup;
    private ImageView animationView;
    private DrawAnimationTask animationTask;
    private ImageView pointView;
    private Animation animation;

    private float yDevice;
    private Path bgPath;

    /**
     * Distance-to-height table, in ascending order of both distance and position; position is a
     * fraction of the usable height, measured up from the bottom apex. The same array is handed to
     * the rings view, so editing it moves both the rings and the marker.
     */
    private FrontierInfo[] frontiers = new FrontierInfo[]{
            new FrontierInfo(0.04, 0),
            new FrontierInfo(0.2, 5),
            new FrontierInfo(0.36, 10),
            new FrontierInfo(0.68, 20),
            new FrontierInfo(1.0, 30)
    };

    private float SWEEP_ANGLE = 50f;
    private int ANIMATION_DURATION = 7500;
    private int DEVICE_SIZE = ContextUtils.dpToPx(this.getContext(), 12f);

    public Radar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Paint for filling radar
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(ContextCompat.getColor(context, R.color.radarBg));
        bgPaint.setStyle(Paint.Style.FILL);

        // Devices will look red
        devicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        devicePaint.setColor(Color.RED);
        devicePaint.setStyle(Paint.Style.FILL);

        // Paint used on borders of the "golden" section. Fill radar with BG and draw this paint once
        // again to add borders
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.radarBorder));
        borderPaint.setStrokeWidth(ContextUtils.dpToPx(context, 2f));
        borderPaint.setStyle(Paint.Style.STROKE);

        // setup radar animation
        animation = new RotateAnimation(270f - (SWEEP_ANGLE / 2f), 630f - (SWEEP_ANGLE / 2f), RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(ANIMATION_DURATION);

        yDevice = -1f;
        setWillNotDraw(false);

        pointView = new ImageView(context);

        //draw device marker
        int deviceSize = ContextUtils.dpToPx(getContext(), 12f);
        Bitmap bitmap = Bitmap.createBitmap(2 * deviceSize, 2 * deviceSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(deviceSize, deviceSize, deviceSize, devicePaint);

        pointView.setImageBitmap(bitmap);
        addView(pointView);

        // Children are drawn in the order they are added, so the sweep image added last covers
        // both the rings and the marker.
        linesViewGroup = new RadarLinesViewGroup(context, SWEEP_ANGLE);
        linesViewGroup.bindFrontiers(frontiers);
        linesViewGroup.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(linesViewGroup);

        animationView = new ImageView(context);
        addView(animationView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureChild(linesViewGroup, widthMeasureSpec, heightMeasureSpec);
        measureChild(pointView, widthMeasureSpec, heightMeasureSpec);


    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The children are laid out in this view's own coordinates, whatever its place in its
        // parent.
        linesViewGroup.layout(0, 0, r - l, b - t);

        int centreX = (r - l)/2;
        int sideSize = Math.max(r - l, b - t);

        // A square of side 2·max(width, height) centred on the bottom-centre apex, so the
        // animation's self-centre pivot is the wedge's apex and the rotated image covers the whole
        // view at every angle.
        animationView.layout(centreX - sideSize, b - t - sideSize, centreX + sideSize, b - t + sideSize);
        pointView.layout(0,0, pointView.getMeasuredWidth(), pointView.getMeasuredHeight());
        // Centred horizontally; every layout pass hides the marker until setMeasuredDistance shows
        // it again.
        pointView.setX(0.5f*(getMeasuredWidth() - pointView.getMeasuredWidth()));
        pointView.setVisibility(INVISIBLE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The wedge is an isosceles triangle with its apex at the bottom centre and its top edge
        // on y = 0, each side leaning half the sweep angle. Example: h = 400 gives a half-width of
        // 400·tan(25°) ≈ 186.5 px.
        double angle = SWEEP_ANGLE * Math.PI / 180.;

        bgPath = new Path();
        bgPath.moveTo(0.5f*w, h);
        bgPath.lineTo(0.5f*w + (float)(h*Math.tan(angle/2.)), 0f);
        bgPath.lineTo(0.5f*w - (float)(h*Math.tan(angle/2.)), 0f);
        bgPath.close();


        // A new task is created and started on every size change, with the longer side as its
        // argument.
        animationTask = new DrawAnimationTask(animationView, animation);
        animationTask.execute(Math.max(w, h));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Clipping to the wedge keeps the border strokes, which are centred on its edges, from
        // spilling outside it.
        canvas.clipPath(bgPath);
        canvas.drawPath(bgPath, bgPaint);

        float height = getMeasuredHeight();
        double angle = SWEEP_ANGLE * Math.PI / 180.;

        canvas.drawLine(0.5f*getMeasuredWidth(), height, 0.5f*getMeasuredWidth() + (float)(height*Math.tan(angle/2.)), 0f, borderPaint);
        canvas.drawLine(0.5f*getMeasuredWidth(), height, 0.5f*getMeasuredWidth() - (float)(height*Math.tan(angle/2.)), 0f, borderPaint);

        canvas.drawLine(0.5f*getMeasuredWidth(), height, 0.5f*getMeasuredWidth() - (float)(height*Math.tan(angle/2.)), 0f, borderPaint);
    }


    public void setMeasuredDistance(double distance) {
        // calculate device's height
        int index;
        // Stops at the first frontier farther than distance, so index marks the upper end of the
        // segment to interpolate in.
        for (index = 0; index < frontiers.length; index++) {
            if (frontiers[index].distance > distance) {
                break;
            }
        }

        // Below the first frontier (0 m) the marker hides, and past the last one it is pinned to
        // the top. Otherwise position is interpolated linearly and inverted to a fraction from the
        // top. Example: 7 m lies between 5 m and 10 m, so k = 0.4, position = 0.2 + 0.4·0.16 =
        // 0.264 and yDevice = 0.736.
        if (index == 0) {
            yDevice = -1f;
        } else if (index == frontiers.length) {
            yDevice = 0f;
        } else {
            double k = (distance - frontiers[index-1].distance) /
                    (frontiers[index].distance - frontiers[index-1].distance);
            yDevice = 1f - (float)(frontiers[index-1].position + k*(frontiers[index].position - frontiers[index-1].position));
        }

        if (yDevice < 0) {
            pointView.setVisibility(INVISIBLE);
        } else {
            pointView.setVisibility(VISIBLE);

            // This is the same mapping the rings view uses for its labels, so the marker sits on
            // the ring of equal position; the reserved top stays 0 until the rings view has been
            // laid out.
            int paddingTop = linesViewGroup.getReservedTop();
            pointView.setY((int) (yDevice*(getHeight() - paddingTop) + paddingTop - DEVICE_SIZE));
        }
    }

    /**
     * One ring of the radar: a distance in metres and its radial position as a fraction of the
     * usable height.
     */
    public static class FrontierInfo {
        public double position;         //normalized
        public double distance;         //meters

        public FrontierInfo() {}

        public FrontierInfo(double position, double distance) {
            this.position = position;
            this.distance = distance;
        }
    }
}
