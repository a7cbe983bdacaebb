package io.welteza.sdk.android

import android.content.Context

/** Keeps the host's application context for the SDK's Android-side services. */
object VuioyAndroidBridgeNative {
    @Volatile
    var appContext: Context? = null
        private set

    fun installAndroidLifecycle(context: Context) {
        // Prefers the application context so no activity is held, and falls back to the given
        // context when that is null.
        appContext = context.applicationContext ?: context
    }
}
