// Stand-in for the recyclerview-v7 android.support.v7.widget.GridLayoutManager: the stand-in RecyclerView lays out its
// items in rows of spanCount.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    final int columns;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        // No check here; the real GridLayoutManager throws for a span count under 1.
        columns = spanCount;
    }
}
