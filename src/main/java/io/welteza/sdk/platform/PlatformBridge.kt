package io.welteza.sdk.platform

import android.provider.Settings
import io.welteza.sdk.android.VuioyAndroidBridgeNative

object PlatformBridge {
    /** The device's ANDROID_ID; null before the Android bridge is installed. */
    fun deviceId(): String? = VuioyAndroidBridgeNative.appContext?.let {
        // getString can return null when ANDROID_ID is unset, so null covers that case too.
        Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID)
    }
}
