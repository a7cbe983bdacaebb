package com.ta.utdid2.common.utils;

/** Stand-in for the device-id library's key helper: holds no key of its own, it hands back a copy of the given bytes. */
public class KeyUtils {
    public static byte[] getKey(byte[] seed) {
        return seed.clone();
    }
}
