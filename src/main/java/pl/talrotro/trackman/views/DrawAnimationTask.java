/*
 * Builds a square bitmap off the UI thread, holding a disc filled with a sweep gradient between
 * two theme colours, then shows it in an image view and attaches the given animation to it. The
 * bitmap is cached in the static Radar.animationBmp and reused while its width matches the
 * requested diameter.
 */
package pl.talrotro.trackman.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import pl.talrotro.trackman.R;

class DrawAnimationTask extends AsyncTask<Integer, Void, Bitmap> {

    private final int startColor;
    private final int stopColor;
    /**
     * Held weakly so that a pending task does not keep a discarded view alive; onPostExecute skips
     * all its work once the view is gone.
     */
    private final WeakReference<ImageView> view;
    private final Animation animation;

    public DrawAnimationTask(ImageView view, Animation animation) {
        this.view = new WeakReference<>(view);
        this.animation = animation;

        // The colours are resolved here, on the thread that creates the task, so doInBackground
        // needs no context.
        Context context = view.getContext();
        startColor = ContextCompat.getColor(context, R.color.radarAnimationStart);
        stopColor = ContextCompat.getColor(context, R.color.radarAnimationStop);
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        int radius = params[0];

        // Radius 50 needs a bitmap 100 pixels wide; a cached bitmap of any other width is drawn
        // again.
        if (Radar.animationBmp != null &&
                Radar.animationBmp.getWidth() == 2 * radius) {
            return Radar.animationBmp;
        }

        Bitmap bmp = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        bmp.setHasAlpha(true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        Shader shader =
                new SweepGradient(radius, radius, startColor, stopColor);
        paint.setShader(shader);

        Canvas canvas = new Canvas(bmp);
        canvas.drawCircle(radius, radius, radius, paint);

        return bmp;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        ImageView imageView = view.get();
        if (imageView != null) {
            // The cache is updated only when the view still exists.
            Radar.animationBmp = result;
            imageView.setImageBitmap(result);
            imageView.setAnimation(animation);
        }
    }
}
