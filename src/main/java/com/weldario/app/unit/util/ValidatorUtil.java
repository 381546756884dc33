/*
 * Matches whole strings against two fixed patterns; null gives false.
 */
package com.weldario.app.unit.util;

import java.util.regex.Pattern;

/**
 * Checks for mainland mobile numbers and web addresses.
 */
public class ValidatorUtil {
    /**
     * A 1, then 3 to 9, then nine digits: eleven in all, e.g. 13812345678.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern URL = Pattern.compile("^(https?|ftp)://[^\\s/$.?#][^\\s]*$", Pattern.CASE_INSENSITIVE);

    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isUrl(String url) {
        return url != null && URL.matcher(url).matches();
    }
}
