// Stand-in for the recyclerview-v7 android.support.v7.widget.helper.ItemTouchHelper: swiping only, no dragging and no
// animation. A finger that goes down on an item and comes up more than half the item's width to the left or right,
// in a direction the callback allows, swipes the item: the callback's onSwiped gets its holder.
package android.support.v7.widget.helper;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

public class ItemTouchHelper implements RecyclerView.OnItemTouchListener {
    /**
     * The real ItemTouchHelper has LEFT 4 and RIGHT 8, with UP 1 and DOWN 2.
     */
    public static final int LEFT = 1;
    public static final int RIGHT = 2;

    private final SimpleCallback callback;
    private RecyclerView.ViewHolder touched;
    private float downX;

    public ItemTouchHelper(SimpleCallback callback) {
        this.callback = callback;
    }

    public void attachToRecyclerView(RecyclerView list) {
        list.addOnItemTouchListener(this);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView list, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View item = list.findChildViewUnder(event.getX(), event.getY());
            touched = item == null ? null : list.getChildViewHolder(item);
            downX = event.getX();
            return false;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP && event.getActionMasked() != MotionEvent.ACTION_CANCEL) {
            return false;
        }
        RecyclerView.ViewHolder item = touched;
        touched = null;
        if (item == null || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            return false;
        }
        float moved = event.getX() - downX;
        int direction = moved < 0 ? LEFT : RIGHT;
        if (Math.abs(moved) <= item.itemView.getWidth() / 2f || (callback.swipeDirections & direction) == 0) {
            return false;
        }
        callback.onSwiped(item, direction);
        return true;
    }

    /**
     * The callback the app gives: rows may be swiped in the directions given; dragging is not offered.
     */
    public abstract static class SimpleCallback {
        final int swipeDirections;

        public SimpleCallback(int drag, int swipe) {
            swipeDirections = swipe;
        }

        public abstract boolean onMove(RecyclerView list, RecyclerView.ViewHolder moved,
                RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder swiped, int direction);
    }
}
