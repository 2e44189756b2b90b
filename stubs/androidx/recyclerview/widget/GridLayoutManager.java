package androidx.recyclerview.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.GridLayout;

/** Stand-in for androidx GridLayoutManager (served only as an AAR): rows in a scrolling GridLayout. */
public class GridLayoutManager extends LinearLayoutManager {
    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        this.spanCount = spanCount;
    }

    @Override
    ViewGroup createRows(Context context) {
        GridLayout grid = new GridLayout(context);
        // Items fill the columns row by row whatever orientation is set, and no span-size lookup
        // exists as in the real class.
        grid.setColumnCount(spanCount);
        return grid;
    }
}
