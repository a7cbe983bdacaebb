package com.ta.utdid2.common.utils;

import android.content.Context;
import android.provider.Settings;

/** Stand-in for the device-id library's phone-info helper: the device's ANDROID_ID. */
public class PhoneInfoUtils {
    public static String getPhoneId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
