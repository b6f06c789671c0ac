/*
 * Converts between epoch milliseconds and text with SimpleDateFormat, in the default locale and
 * time zone, creating a new formatter on each call.
 */
package com.syvilix.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 时间格式转换, 默认格式与DateTimePickerDialog输出一致
 */
public class TimeUtils {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm";

    public static String millis2String(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(millis);
    }

    public static long string2Millis(String time) {
        return string2Millis(time, DEFAULT_PATTERN);
    }

    //为空或解析失败返回-1
    public static long string2Millis(String time, String pattern) {
        if (time == null) {
            return -1;
        }
        try {
            // Parsing uses the device's default time zone, so the same text gives different millis
            // in different zones.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
