/*
 * Checks that CircleCropView's crop keeps the photo's pixels inside the circle and leaves the
 * corners transparent. It uses a plain red 400 by 400 photo in a view laid out at the same size.
 */
package pl.talrotro.androidcommons.views;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleCropViewTest {
    @Test
    public void cropKeepsThePhotoInsideTheCircleOnly() {
        CircleCropView view = new CircleCropView(RuntimeEnvironment.getApplication());
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        view.setBitmap(photo);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // The crop is asked for only after measure and layout, so the view has its 400 by 400 size
        // by then.
        view.layout(0, 0, 400, 400);

        Bitmap cropped = view.getCroppedBitmap();

        assertEquals(192, cropped.getWidth());
        // The point at 96,96 is the centre of a 192 px square. The point at 2,2 lies about 133 px
        // from that centre, outside a circle 192 px across.
        assertEquals(Color.RED, cropped.getPixel(96, 96));
        assertEquals(Color.TRANSPARENT, cropped.getPixel(2, 2));
    }
}
