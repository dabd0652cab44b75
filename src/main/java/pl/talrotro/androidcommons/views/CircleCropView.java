/*
 * Overlays a draggable circular viewfinder on a zoomable PhotoView and cuts out the image under
 * it. A touch that starts inside the circle is intercepted, so the moves that follow drag the
 * circle instead of panning the photo. A move that would push the circle past the view's edges is
 * ignored, one axis at a time. The circle is drawn only after setBitmap. getCroppedBitmap renders
 * the PhotoView as it is currently zoomed and keeps only the pixels inside the circle.
 */
package pl.talrotro.androidcommons.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import uk.co.senab.photoview.PhotoView;

public class CircleCropView extends FrameLayout {
    private PhotoView photoView;
    private Paint paint;
    /**
     * These fields hold the circle centre in view pixels and its radius; the centre starts at
     * (200, 200).
     */
    private float cx;
    private float cy;
    private int radius;
    private boolean photoLoaded;
    private boolean movingViewfinder;

    public CircleCropView(Context context) {
        super(context);
        init();
    }

    public CircleCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        photoView = new PhotoView(getContext());
        photoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        photoView.setScaleLevels(0.5f, 1.0f, 2.0f);
        addView(photoView);

        cy = 200;
        cx = 200;
        radius = 96;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(6);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);

        photoLoaded = false;
        movingViewfinder = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // This decides for the whole gesture: true here routes the following events to
                // onTouchEvent instead of the PhotoView.
                movingViewfinder = inCircle(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                movingViewfinder = false;
                break;

        }

        return movingViewfinder;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each axis is checked on its own, so at an edge the circle can still slide along the
        // other axis. Example: width 400 and radius 96 allow cx from 96 to 304.
        if (canMoveViewfinderTo(cx, event.getY())) cy = event.getY();
        if (canMoveViewfinderTo(event.getX(), cy)) cx = event.getX();
        invalidate();
        return true;
    }

    public void setBitmap(Bitmap b) {
        photoLoaded = true;
        photoView.setImageBitmap(b);
        invalidate();
    }

    public Bitmap getCroppedBitmap() {
        // Captures what the PhotoView currently shows, including zoom and pan, at the view's size.
        Bitmap whole = Bitmap.createBitmap(photoView.getWidth(), photoView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas wholeCanvas = new Canvas(whole);
        photoView.draw(wholeCanvas);

        final Bitmap output = Bitmap.createBitmap(radius * 2, radius * 2,
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();

        final Rect dstRect = new Rect(0, 0, radius * 2, radius * 2);
        final Rect srcRect = new Rect(dstRect);
        // This is the source square around the circle: with centre (200, 200) and radius 96 it
        // spans 104 to 296 on both axes.
        srcRect.offset(Math.round(cx) - radius, Math.round(cy) - radius);
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        // The black disc acts as a mask. SRC_IN then keeps bitmap pixels only where the disc is,
        // leaving the corners transparent.
        canvas.drawCircle(radius, radius, radius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(whole, srcRect, dstRect, paint);
        return output;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the circle outline sits above the photo.
        super.dispatchDraw(canvas);
        if(photoLoaded) {
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }

    private boolean canMoveViewfinderTo(float x, float y) {
        return x >= radius && x <= getWidth() - radius && y >= radius && y <= getHeight() - radius;
    }

    private boolean inCircle(float x, float y) {
        // Compares squared distances, which avoids a square root; points exactly on the edge count
        // as inside.
        return  (cx - x) * (cx - x) + (cy - y) * (cy - y) <= radius * radius;
    }
}
