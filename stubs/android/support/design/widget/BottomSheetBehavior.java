// Stand-in for the design-library android.support.design.widget.BottomSheetBehavior: keeps the sheet's state and
// reports each change to its callback (nothing drags the sheet here; a state is set with setState).
package android.support.design.widget;

import android.view.View;

public class BottomSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_EXPANDED = 3;

    View sheet;
    /**
     * Starts expanded; the library's behaviour starts collapsed.
     */
    private int state = STATE_EXPANDED;
    private BottomSheetCallback callback;

    public void setBottomSheetCallback(BottomSheetCallback callback) {
        this.callback = callback;
    }

    public void setState(int state) {
        if (state == this.state) {
            return;
        }
        this.state = state;
        if (callback != null && sheet != null) {
            callback.onStateChanged(sheet, state);
        }
    }

    public abstract static class BottomSheetCallback {
        public abstract void onStateChanged(View bottomSheet, int newState);

        public abstract void onSlide(View bottomSheet, float slideOffset);
    }
}
