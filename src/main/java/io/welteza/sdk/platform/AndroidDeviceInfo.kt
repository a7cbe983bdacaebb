package io.welteza.sdk.platform

import java.security.MessageDigest

object AndroidDeviceInfo {
    /** A stable id for [instanceId] derived from [rawDeviceId]; "" when there is no raw id. */
    fun stableDeviceIdForTelemetry(rawDeviceId: String?, instanceId: String): String {
        if (rawDeviceId.isNullOrBlank()) return ""
        // Salting with instanceId gives each instance a different id for the same device, and only
        // the hash is returned.
        val digest = MessageDigest.getInstance("SHA-256").digest("$instanceId:$rawDeviceId".toByteArray(Charsets.UTF_8))
        // Lower-case hex, always 64 characters.
        return digest.joinToString("") { "%02x".format(it) }
    }
}
