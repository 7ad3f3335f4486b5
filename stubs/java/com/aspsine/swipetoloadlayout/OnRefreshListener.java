package com.aspsine.swipetoloadlayout;

/**
 * Stand-in for the swipe-to-load library's refresh callback (that library is not served).
 */
public interface OnRefreshListener {
    void onRefresh();
}
