package io.welteza.sdk.log

import apkmanager.stringen.v1.Hf8d9d0c8

/**
 * Transport and identity config for the optional SecureLogReporter.
 */
data class SecureLogReporterConfig(
    val enabled: Boolean,
    /** Primary collector URL. */
    val url: String,
    /** Additional collector URLs. */
    val urls: List<String>,
    val userId: String,
    val deviceId: String = "",
    val clientIp: String?,
    val ipLookupUrl: String,
    val aesKeyB64: String?,
    val hmacKeyB64: String?,
    /** SPKI pins as hex strings, or null for none. */
    val pinnedSpkiHex: List<String>? = null,
    val allowUnpinned: Boolean = false,
) {
    /** Summary that reports only presence flags and counts, never the values themselves. */
    override fun toString(): String {
        val head = Hf8d9d0c8._se_v1("").intern() + enabled +
            Hf8d9d0c8._se_v1("").intern() + (urls.size + if (url.isBlank()) 0 else 1) +
            Hf8d9d0c8._se_v1("").intern() + userId.isNotBlank() +
            Hf8d9d0c8._se_v1("").intern() + deviceId.isNotBlank() +
            Hf8d9d0c8._se_v1("").intern() + (clientIp != null) +
            Hf8d9d0c8._se_v1("").intern() + ipLookupUrl.isNotBlank() +
            Hf8d9d0c8._se_v1("").intern()
        // Label used for a missing key, and label used for a configured key.
        val labelIfBlank = Hf8d9d0c8._se_v1("").intern()
        val labelIfSet = Hf8d9d0c8._se_v1("").intern()
        return head +
            (if (aesKeyB64.isNullOrBlank()) labelIfBlank else labelIfSet) + '>' +
            Hf8d9d0c8._se_v1("").intern() +
            (if (hmacKeyB64.isNullOrBlank()) labelIfBlank else labelIfSet) + '>' +
            Hf8d9d0c8._se_v1("").intern() + (pinnedSpkiHex?.size ?: 0) +
            Hf8d9d0c8._se_v1("").intern() + allowUnpinned + ')'
    }
}
