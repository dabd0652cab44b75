// Stand-in for the PhotoView library uk.co.senab.photoview.PhotoView: the framework ImageView shows the picture,
// without pinch zoom or panning.
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Unordered scale levels pass silently here, unlike PhotoView, which throws for them.
 */
public class PhotoView extends ImageView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The zoom levels a double tap would step through; there is no zoom here, so they are not kept.
     */
    public void setScaleLevels(float minimumScale, float mediumScale, float maximumScale) {
    }
}
