/*
 * Matches the whole input against the mobile pattern, and null is false; for example, 13812345678
 * passes and 12812345678 fails.
 */
package com.syvilix.framework.util;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegexUtils {

    //中国大陆11位手机号
    private static final String REGEX_MOBILE_EXACT = "^1[3-9]\\d{9}$";

    public static boolean isMobileExact(CharSequence input) {
        return input != null && Pattern.matches(REGEX_MOBILE_EXACT, input);
    }
}
