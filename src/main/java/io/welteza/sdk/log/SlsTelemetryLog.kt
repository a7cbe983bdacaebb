package io.welteza.sdk.log

import android.util.Log

/** Diagnostic log of the telemetry channels. */
internal object SlsTelemetryLog {
    /**
     * Writes straight to Android's Log without consulting WelteZaLogger's level.
     */
    fun w(tag: String, message: String) {
        Log.w(tag, message)
    }

    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }
}
