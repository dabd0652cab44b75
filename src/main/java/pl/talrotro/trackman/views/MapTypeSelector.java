/*
 * Wraps a segmented radio group of three map types and converts between the checked button's view
 * id and an integer map type. The group is found in onFinishInflate, so getCheckedMapType and
 * check work only after inflation has finished.
 */
package pl.talrotro.trackman.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import info.hoang8f.android.segmented.SegmentedGroup;

import pl.talrotro.trackman.R;

public class MapTypeSelector extends FrameLayout {

    private SegmentedGroup group;

    public MapTypeSelector(Context context) {
        super(context);
        inflateView(LayoutInflater.from(context));
    }

    public MapTypeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(LayoutInflater.from(context));
    }

    public MapTypeSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(LayoutInflater.from(context));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MapTypeSelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateView(LayoutInflater.from(context));
    }

    protected void inflateView(LayoutInflater inflater) {
        // Attaches the layout directly to this view, so the radio group becomes a descendant that
        // findViewById can reach.
        inflater.inflate(R.layout.custom_map_type_selector, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        group = (SegmentedGroup)findViewById(R.id.map_type_group);
    }

    public int getCheckedMapType() {
       // Round trip: check(1) selects the hybrid button, after which this method returns 1.
       return getMapTypeFromViewId(group.getCheckedRadioButtonId());
    }

    public void check(final int mapType) {
        group.check(getViewIdFromMapType(mapType));
    }

    // map types: 0 - normal, 1 - hybrid, 2 - satellite
    private int getMapTypeFromViewId(final int viewId) {
        // Any id other than the three buttons maps to 0, normal.
        if (viewId == R.id.map_type_normal) {
            return 0;
        } else if (viewId == R.id.map_type_satellite) {
            return 2;
        } else if (viewId == R.id.map_type_hybrid) {
            return 1;
        } else {
            return 0;
        }
    }

    private int getViewIdFromMapType(final int mapType) {
        // The inverse of getMapTypeFromViewId. An out-of-range type such as 5 selects the normal
        // button, so check never passes an unknown id to the group.
        switch (mapType) {
            case 0:
                return R.id.map_type_normal;
            case 1:
                return R.id.map_type_hybrid;
            case 2:
                return R.id.map_type_satellite;
            default:
                return R.id.map_type_normal;
        }
    }
}
