// Stand-in for the design-library android.support.design.widget.BottomSheetBehavior: keeps the sheet's state and
// reports each change to its callback (nothing drags the sheet here; a state is set with setState).
package android.support.design.widget;

import android.view.View;

public class BottomSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_EXPANDED = 3;

    View mSheet;
    private int mState = STATE_EXPANDED;
    private BottomSheetCallback mCallback;

    public void setBottomSheetCallback(BottomSheetCallback callback) {
        mCallback = callback;
    }

    public void setState(int state) {
        if (state == mState) {
            return;
        }
        mState = state;
        if (mCallback != null && mSheet != null) {
            mCallback.onStateChanged(mSheet, state);
        }
    }

    public abstract static class BottomSheetCallback {
        public abstract void onStateChanged(View bottomSheet, int newState);

        public abstract void onSlide(View bottomSheet, float slideOffset);
    }
}
