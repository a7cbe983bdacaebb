package com.ta.utdid2.common.utils;

/** Stand-in for the device-id library's string helper. */
public class StringUtils {
    public static int hash(String s) {
        return s == null ? 0 : s.hashCode();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
