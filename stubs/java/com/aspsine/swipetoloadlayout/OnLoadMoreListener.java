package com.aspsine.swipetoloadlayout;

/**
 * Stand-in for the swipe-to-load library's load-more callback (that library is not served).
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
