package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for the crash-reporting client, whose service belongs to its maker and which
 * uploads to its maker's servers as soon as it starts. Nothing is collected or sent.
 */
public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i("CrashReport", "crash reporting stand-in, nothing is sent");
    }
}
