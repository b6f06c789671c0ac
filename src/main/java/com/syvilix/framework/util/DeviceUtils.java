/*
 * Converts dp to pixels and reads the status bar height from system resources.
 */
package com.syvilix.framework.util;

import android.content.Context;

/**
 * 设备尺寸工具
 */
public class DeviceUtils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, so 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.0, which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }

    //状态栏高度(px)
    public static int getStatusBar(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
