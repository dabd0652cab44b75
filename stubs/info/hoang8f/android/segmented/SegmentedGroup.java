// Stand-in for the android-segmented-control library info.hoang8f.android.segmented.SegmentedGroup: the framework
// RadioGroup does the work, without the segmented look.
package info.hoang8f.android.segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class SegmentedGroup extends RadioGroup {
    public SegmentedGroup(Context context) {
        super(context);
    }

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
