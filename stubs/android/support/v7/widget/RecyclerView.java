// Stand-in for the recyclerview-v7 android.support.v7.widget.RecyclerView: a vertical LinearLayout that shows every
// item of its adapter, each with a view holder of its own (no recycling, no scrolling of its own). The items are
// made again when the data changes (side by side in rows when a GridLayoutManager asks for columns), one is bound
// again on notifyItemChanged, and an attached ItemTouchHelper watches the touches before the items get them.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {
    private Adapter adapter;
    private int columns = 1;
    /** The holders shown, in adapter order. */
    private final List<ViewHolder> shown = new ArrayList<>();
    private final List<OnItemTouchListener> touchWatchers = new ArrayList<>();

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setLayoutManager(LayoutManager layout) {
        columns = layout instanceof GridLayoutManager ? ((GridLayoutManager) layout).columns : 1;
        showItems();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.list = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.list = this;
        }
        // Items show even without a layout manager; the real list lays out none until one is set.
        showItems();
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        touchWatchers.add(listener);
    }

    /**
     * The item view under a point of this view, or null.
     */
    public View findChildViewUnder(float x, float y) {
        Rect area = new Rect();
        for (ViewHolder holder : shown) {
            area.set(0, 0, holder.itemView.getWidth(), holder.itemView.getHeight());
            offsetDescendantRectToMyCoords(holder.itemView, area);
            if (area.contains((int) x, (int) y)) {
                return holder.itemView;
            }
        }
        return null;
    }

    public ViewHolder getChildViewHolder(View itemView) {
        // This gives null for a view that is no item. The real list throws for any view whose
        // parent is not the list, as a grid item's row is here.
        for (ViewHolder holder : shown) {
            if (holder.itemView == itemView) {
                return holder;
            }
        }
        return null;
    }

    /**
     * A touch watcher that takes the event (a finished swipe) ends the touch for the items: they get a cancel.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        for (OnItemTouchListener watcher : touchWatchers) {
            if (watcher.onInterceptTouchEvent(this, event)) {
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @SuppressWarnings("unchecked")
    private void showItems() {
        for (ViewHolder holder : shown) {
            holder.list = null;
        }
        shown.clear();
        removeAllViews();
        if (adapter == null) {
            return;
        }
        LinearLayout row = null;
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
            holder.list = this;
            shown.add(holder);
            adapter.onBindViewHolder(holder, position);
            if (columns == 1) {
                addView(holder.itemView);
                continue;
            }
            if (position % columns == 0) {
                row = new LinearLayout(getContext());
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            row.addView(holder.itemView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    @SuppressWarnings("unchecked")
    private void bindAgain(int position) {
        if (position >= 0 && position < shown.size()) {
            adapter.onBindViewHolder(shown.get(position), position);
        }
    }

    public abstract static class LayoutManager {
    }

    /**
     * Sees each touch of the list before its items; returning true takes the touch from them.
     */
    public interface OnItemTouchListener {
        /**
         * The real interface also has onTouchEvent and onRequestDisallowInterceptTouchEvent.
         */
        boolean onInterceptTouchEvent(RecyclerView list, MotionEvent event);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView list;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * The list does not use ids: -1, no id.
         */
        public long getItemId(int position) {
            return -1;
        }

        public final void notifyDataSetChanged() {
            if (list != null) {
                list.showItems();
            }
        }

        public final void notifyItemChanged(int position) {
            if (list != null) {
                list.bindAgain(position);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        private RecyclerView list;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * The item's place in the list, or -1 once the list has made its items again.
         */
        public final int getAdapterPosition() {
            return list == null ? -1 : list.shown.indexOf(this);
        }
    }
}
