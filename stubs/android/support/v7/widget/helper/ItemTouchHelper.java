// Stand-in for the recyclerview-v7 android.support.v7.widget.helper.ItemTouchHelper: swipe only, no drag and no
// animation. A touch that goes down on an item and comes up more than half the item's width to the left or right, in
// a direction the callback allows, is a swipe: the callback's onSwiped gets the item's holder.
package android.support.v7.widget.helper;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

public class ItemTouchHelper implements RecyclerView.OnItemTouchListener {
    public static final int LEFT = 1 << 2;
    public static final int RIGHT = 1 << 3;

    private final Callback mCallback;
    private RecyclerView mRecyclerView;
    private RecyclerView.ViewHolder mTouched;
    private float mDownX;

    public ItemTouchHelper(Callback callback) {
        mCallback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (mRecyclerView != null) {
            mRecyclerView.removeOnItemTouchListener(this);
        }
        mRecyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnItemTouchListener(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                mTouched = child == null ? null : rv.getChildViewHolder(child);
                mDownX = e.getX();
                break;
            case MotionEvent.ACTION_UP:
                RecyclerView.ViewHolder holder = mTouched;
                mTouched = null;
                if (holder != null) {
                    float dx = e.getX() - mDownX;
                    int direction = dx < 0 ? LEFT : RIGHT;
                    if (Math.abs(dx) > holder.itemView.getWidth() / 2f
                            && (mCallback.getSwipeDirs(rv, holder) & direction) != 0) {
                        mCallback.onSwiped(holder, direction);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouched = null;
                break;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        onInterceptTouchEvent(rv, e);
    }

    public abstract static class Callback {
        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return 0;
        }
    }

    public abstract static class SimpleCallback extends Callback {
        private final int mDefaultSwipeDirs;

        public SimpleCallback(int dragDirs, int swipeDirs) {
            mDefaultSwipeDirs = swipeDirs;
        }

        @Override
        int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return mDefaultSwipeDirs;
        }
    }
}
