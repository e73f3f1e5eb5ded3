/*
 * Keeps the list and a separate empty view in opposite visibility. An observer on the current
 * adapter rechecks the item count after changes, inserts and removes, and setAdapter and
 * setEmptyView recheck at once. Until an empty view is set, neither view's visibility is touched.
 */
package com.garlador.mall.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that shows its empty view instead of itself while its adapter holds no item
 * (Java, so callers can use both setEmptyView(v) and the emptyView property).
 */
public class EmptyRecyclerView extends RecyclerView {

    private View emptyView;

    /**
     * Moves and in-place item changes do not alter the count, so these three callbacks are the
     * ones that can flip emptiness.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public View getEmptyView() {
        return emptyView;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // Unregisters from the old adapter first so it can no longer toggle visibility after the
        // swap.
        if (getAdapter() != null) getAdapter().unregisterAdapterDataObserver(observer);
        super.setAdapter(adapter);
        if (adapter != null) adapter.registerAdapterDataObserver(observer);
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        if (emptyView == null) return;
        // A null adapter counts as empty, so the empty view shows.
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
    }
}
