/*
 * Keeps a separate empty view in step with the adapter. One observer is moved onto whichever
 * adapter is set, and adapter changes, insertions and removals, as well as setting the adapter or
 * the empty view, all rerun one visibility check.
 */
package in.nic.eci.cs.customui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView that shows an empty view while its adapter has no rows.
 */
public class EmptyRecyclerView extends RecyclerView {
    private View emptyView;

    /**
     * One instance serves every adapter this view holds and only reruns the check; range changes
     * made in place are not watched, since they leave the item count as it was.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // The old adapter is unregistered before the swap so its later changes can't toggle the
        // empty view while another adapter is shown.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            Adapter adapter = getAdapter();
            // Visible when there is no adapter or zero rows, GONE otherwise; while no empty view
            // is set the check does nothing.
            emptyView.setVisibility(adapter == null || adapter.getItemCount() == 0 ? VISIBLE : GONE);
        }
    }
}
