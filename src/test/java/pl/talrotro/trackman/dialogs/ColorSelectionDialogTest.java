package pl.talrotro.trackman.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.talrotro.androidcommons.dialogs.GridDialog;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.configuration.Resources;

@RunWith(RobolectricTestRunner.class)
public class ColorSelectionDialogTest {
    @After
    public void dropResources() {
        Configuration.setResources(null);
    }

    @Test
    public void choosingASwatchHandsItsColourToTheListenerAndCloses() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Configuration.setResources(Resources.load(activity, R.drawable.device_icon_car, false, 0));
        List<Integer> colors = Configuration.getResources().getTrackColorsRaw();
        final List<Long> chosen = new ArrayList<>();
        ColorSelectionDialog dialog = ColorSelectionDialog.newInstance(colors.get(2));
        dialog.setOnItemClickListener(new GridDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position, long id) {
                chosen.add(id);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = (GridView) dialog.getDialog().findViewById(pl.talrotro.androidcommons.R.id.content);
        assertEquals(64, grid.getCount());
        // The current colour is the one checked.
        for (int i = 0; i < 6; i++) {
            View check = grid.getChildAt(i).findViewById(pl.talrotro.androidcommons.R.id.icon_picker_checkmark);
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, check.getVisibility());
        }

        grid.performItemClick(grid.getChildAt(5), 5, grid.getItemIdAtPosition(5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals((long) colors.get(5), (long) chosen.get(0));
        assertFalse(dialog.isAdded());
    }
}
