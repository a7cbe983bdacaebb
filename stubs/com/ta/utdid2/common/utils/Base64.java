package com.ta.utdid2.common.utils;

/** Stand-in for the device-id library's Base64 helper: hands on to android.util.Base64. */
public class Base64 {
    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }
}
