package com.weldario.app.note.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener for a list with a LinearLayoutManager: reports the scroll direction, and asks for
 * more data when a downward scroll stops with the last row shown.
 */
public abstract class EndLessOnScrollListener extends RecyclerView.OnScrollListener {

    private boolean isScrollingDown = false;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy < 0) {
            isScrollingDown = false;
            onScrollUp();
        } else if (dy > 0) {
            isScrollingDown = true;
            onScrollDown();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (newState == RecyclerView.SCROLL_STATE_IDLE && isScrollingDown
                && manager.findLastVisibleItemPosition() >= manager.getItemCount() - 1) {
            onLoadMore();
        }
    }

    public abstract void onScrollUp();

    public abstract void onScrollDown();

    public abstract void onLoadMore();
}
