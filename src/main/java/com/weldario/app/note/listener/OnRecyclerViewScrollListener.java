/*
 * Tracks the scroll direction and the first visible item during scrolls, and checks for the end of
 * the list when scrolling stops. A load-more starts only when the last scroll step went down, the
 * list is idle at its last item and no load is already running; the caller must clear the flag
 * with setLoadingMore(false) when its load ends, or no further load starts. Both linear and
 * staggered grid layout managers are handled.
 */
package com.weldario.app.note.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Reports the first visible position while scrolling, and when scrolling down stops at the last
 * item, starts one load-more (onStart, then onLoadMore). It stays loading until setLoadingMore(false).
 */
public abstract class OnRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private boolean isLoadingMore = false;
    private boolean isScrollingDown = false;

    public abstract void onStart();

    public abstract void onLoadMore();

    public abstract void onScoll(int position);

    public boolean isLoadingMore() {
        return isLoadingMore;
    }

    public void setLoadingMore(boolean loadingMore) {
        isLoadingMore = loadingMore;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only the latest scroll step counts, so a small upward move just before stopping prevents
        // a load.
        isScrollingDown = dy > 0;
        // Reports the first visible position on every scroll step, including upward ones.
        onScoll(getPosition(recyclerView.getLayoutManager(), true));
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // getItemCount includes any footer row, so reaching that row counts as the end of the
        // list.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && isScrollingDown && !isLoadingMore
                && getPosition(manager, false) >= manager.getItemCount() - 1) {
            // Set before the callbacks so a new idle event during onStart or onLoadMore cannot
            // start a second load.
            isLoadingMore = true;
            onStart();
            onLoadMore();
        }
    }

    /**
     * A staggered grid reports one position per span, so the lowest is taken for first and the
     * highest for last: spans showing 3 and 5 first give 3, and spans showing 7 and 8 last give 8.
     */
    private int getPosition(RecyclerView.LayoutManager manager, boolean first) {
        if (manager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager grid = (StaggeredGridLayoutManager) manager;
            int[] positions = first ? grid.findFirstVisibleItemPositions(null) : grid.findLastVisibleItemPositions(null);
            int position = positions[0];
            for (int p : positions) {
                position = first ? Math.min(position, p) : Math.max(position, p);
            }
            return position;
        }
        // Every other manager is cast to LinearLayoutManager; a grid layout manager passes since
        // it extends it.
        LinearLayoutManager linear = (LinearLayoutManager) manager;
        return first ? linear.findFirstVisibleItemPosition() : linear.findLastVisibleItemPosition();
    }
}
