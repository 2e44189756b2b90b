package androidx.recyclerview.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/** Stand-in for androidx LinearLayoutManager (served only as an AAR): rows in a scrolling LinearLayout. */
public class LinearLayoutManager extends RecyclerView.LayoutManager {
    private int orientation;

    public LinearLayoutManager(Context context) {
        this(context, RecyclerView.VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // reverseLayout is ignored, so items always run from the start, while the real class can
        // lay them out from the end.
        this.orientation = orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    ViewGroup createRows(Context context) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(orientation);
        return list;
    }

    @Override
    ViewGroup createScroller(Context context) {
        scroller = orientation == RecyclerView.HORIZONTAL ? new HorizontalScrollView(context) : new ScrollView(context);
        rows = createRows(context);
        scroller.addView(rows);
        return scroller;
    }
}
