package com.ta.utdid2.common.utils;

/** Stand-in for the device-id library's int helper. */
public class IntUtils {
    /** The four bytes of {@code value}, big-endian. */
    public static byte[] getBytes(int value) {
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
