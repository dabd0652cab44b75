// Stand-in for the recyclerview-v7 android.support.v7.widget.LinearLayoutManager: the stand-in RecyclerView lays out
// its items in one column.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }
}
