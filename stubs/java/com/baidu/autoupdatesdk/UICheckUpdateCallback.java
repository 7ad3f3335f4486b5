package com.baidu.autoupdatesdk;

/**
 * Stand-in for the update SDK's callback type (that SDK is not served); nothing here checks for
 * updates.
 */
public interface UICheckUpdateCallback {
    void onCheckComplete();
}
