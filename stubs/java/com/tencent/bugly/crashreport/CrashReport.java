// Stand-in for the Bugly crash reporter: no crash-report service can be reached here, so init reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
