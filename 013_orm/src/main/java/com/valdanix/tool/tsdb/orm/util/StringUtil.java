package com.valdanix.tool.tsdb.orm.util;

/**
 * string helper class.
 */
public class StringUtil {

    /**
     * null and "" are empty; blank text is not.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String getDefaultIfEmpty(String str, String defaultStr) {
        return isEmpty(str) ? defaultStr : str;
    }
}
