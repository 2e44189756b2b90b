package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for androidx RecyclerView (served only as an AAR). Every item of the adapter gets its
 * own row, created and bound through the Recycler and laid out by the layout manager in a
 * scrolling container; rows are reused on a change but never recycled while scrolling.
 */
public class RecyclerView extends FrameLayout {
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;

    private Adapter adapter;
    private LayoutManager layoutManager;
    private boolean layoutPending;
    final List<ViewHolder> holders = new ArrayList<>();

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        removeAllViews();
        addView(layout.createScroller(getContext()));
        fill();
    }

    /**
     * Does nothing here; the real RecyclerView keeps this flag and then skips remeasuring itself
     * when adapter contents change.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        holders.clear();
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        fill();
        layoutPending = true;
    }

    /** Like the real one, lays out a new adapter's rows again at the next layout pass, from its items then. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (layoutPending) {
            layoutPending = false;
            fill();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void scrollToPosition(final int position) {
        post(new Runnable() {
            @Override
            public void run() {
                if (layoutManager != null && position >= 0 && position < holders.size()) {
                    View row = holders.get(position).itemView;
                    layoutManager.scroller.scrollTo(row.getLeft(), row.getTop());
                }
            }
        });
    }

    void fill() {
        if (adapter != null && layoutManager != null) {
            layoutManager.onLayoutChildren(new Recycler(), new State(adapter.getItemCount()));
            while (holders.size() > adapter.getItemCount()) {
                holders.remove(holders.size() - 1);
            }
        }
    }

    @SuppressWarnings("unchecked")
    void bind(int position) {
        ViewHolder holder = holders.get(position);
        holder.position = position;
        adapter.onBindViewHolder(holder, position);
    }

    public final class Recycler {
        /** The row of an item: its holder is made on first use and bound again on every call. */
        public View getViewForPosition(int position) {
            if (position == holders.size()) {
                // The view type is always 0 here, since this Adapter has no getItemViewType; the
                // real RecyclerView asks the adapter for each position's type.
                holders.add(adapter.onCreateViewHolder(RecyclerView.this, 0));
            }
            bind(position);
            return holders.get(position).itemView;
        }
    }

    public static final class State {
        private final int itemCount;

        State(int itemCount) {
            this.itemCount = itemCount;
        }

        public int getItemCount() {
            return itemCount;
        }
    }

    public abstract static class LayoutManager {
        ViewGroup scroller;
        ViewGroup rows;

        abstract ViewGroup createScroller(Context context);

        public void onLayoutChildren(Recycler recycler, State state) {
            rows.removeAllViews();
            for (int i = 0; i < state.getItemCount(); i++) {
                rows.addView(recycler.getViewForPosition(i));
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /**
         * Rebuilds and rebinds every row at once, while the real adapter only marks its data as
         * changed and rebinds at the next layout pass.
         */
        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.fill();
            }
        }

        /** Like the real one, rebinds the row at the next frame, not at once. */
        public final void notifyItemChanged(final int position) {
            if (recyclerView != null) {
                final RecyclerView list = recyclerView;
                list.post(new Runnable() {
                    @Override
                    public void run() {
                        if (position >= 0 && position < list.holders.size()) {
                            list.bind(position);
                        }
                    }
                });
            }
        }
    }
}
