/*
 * Holds a global logging switch, which is on by default and changed through setLogEnable.
 */
package com.syvilix.framework.util;

/**
 * 日志开关
 */
public class LogUtils {

    private static boolean logEnable = true;

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }
}
