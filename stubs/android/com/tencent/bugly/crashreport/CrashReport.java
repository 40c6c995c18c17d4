/*
 * Stand-in for Tencent Bugly's CrashReport (a crash reporting service that is not rebuilt): it
 * takes the calls and keeps what they set; no crash is collected or sent anywhere.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    private static final String TAG = "CrashReport";

    private static volatile String appId;
    private static volatile String userId;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
        if (isDebug) {
            Log.d(TAG, "initCrashReport " + appId + " (nothing is reported)");
        }
    }

    public static void setUserId(String userId) {
        CrashReport.userId = userId;
    }
}
