package io.welteza.sdk.log

/** Error fields attached to a secure-log record. */
internal data class SecureLogErrorMetadata(
    val code: String,
    val name: String,
    val category: String,
    val reason: String,
    val userMessage: String,
    val known: Boolean,
)
