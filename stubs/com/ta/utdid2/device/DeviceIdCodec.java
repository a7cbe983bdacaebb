package com.ta.utdid2.device;

import java.nio.charset.StandardCharsets;

/** Stand-in for the device-id library's codec: a reversible encoding (URL-safe Base64, no key). */
public class DeviceIdCodec {
    private static final int FLAGS = android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP;

    public String encode(String value) {
        return value == null ? null : encode(value.getBytes(StandardCharsets.UTF_8));
    }

    public String encode(byte[] value) {
        return value == null ? null : android.util.Base64.encodeToString(value, FLAGS);
    }

    /** Undoes {@link #encode(String)}; null when the value is not of that form. */
    public String decode(String value) {
        if (value == null) return null;
        try {
            return new String(android.util.Base64.decode(value, FLAGS), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
