package com.ta.utdid2.device;

/** Stand-in for the device-id library's stored-id reader: null for values not of its form. */
public class StoredIdDecoder {
    private static final java.util.regex.Pattern ID = java.util.regex.Pattern.compile("[A-Za-z0-9+/=_-]{24}");

    /** The value itself when it is a plain 24-character id. */
    public String extractId(String value) {
        return value != null && ID.matcher(value).matches() ? value : null;
    }

    /** The id that {@link DeviceIdCodec#encode(String)} wrapped in the value. */
    public String decryptId(String value) {
        return extractId(new DeviceIdCodec().decode(value));
    }
}
