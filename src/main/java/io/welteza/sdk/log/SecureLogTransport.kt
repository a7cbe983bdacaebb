package io.welteza.sdk.log

import java.io.IOException

/**
 * HTTP transport for the log pipeline.
 */
interface SecureLogTransport {
    /** Sends [body] to [url] using the given pins; returns whether it was accepted. */
    @Throws(IOException::class)
    fun post(url: String, body: ByteArray, pinnedSpkiHex: List<String>?): Boolean

    /** Fetches [url] using the given pins and returns the response body. */
    @Throws(IOException::class)
    fun get(url: String, pinnedSpkiHex: List<String>?): String?
}
