/*
 * Requests SLS credentials over HTTP. The body comes from SlsCredentialProtocol.buildRawBody and
 * is signed together with a timestamp in seconds. It is sent as a POST with SDK key, timestamp and
 * signature headers. A 2xx response body goes to SlsCredentialProtocol.parseCredentialResponse.
 * Each call opens its own connection and blocks for up to both timeouts.
 */
package io.welteza.sdk.log

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** Fetches SLS credentials: a signed POST to the credential URL. */
internal object SlsCredentialClient {
    private const val TIMEOUT_MS = 10_000

    fun fetch(credentialUrl: String, sdkKey: String, hmacSecret: String, environment: String): SlsLogSink.SlsCredential {
        val body = SlsCredentialProtocol.buildRawBody(environment)
        // This is Unix seconds as a decimal string. The same value goes into the header and into
        // the signature, so it must be computed only once.
        val timestamp = (System.currentTimeMillis() / 1000L).toString()
        val connection = URL(credentialUrl).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("X-Sdk-Key", sdkKey)
            connection.setRequestProperty("X-Timestamp", timestamp)
            connection.setRequestProperty("X-Signature", SlsCredentialProtocol.signature(timestamp, body, hmacSecret))
            // Writing the body sends the request; the stream is closed before responseCode is
            // read.
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val status = connection.responseCode
            // A status outside 2xx, such as 401, becomes an IOException. Connection failures and
            // timeouts also propagate to the caller.
            if (status !in 200..299) throw IOException("credential request failed: HTTP $status")
            val answer = connection.inputStream.bufferedReader().use { it.readText() }
            return SlsCredentialProtocol.parseCredentialResponse(answer)
        } finally {
            // Runs on success and on failure alike, so the connection is released whether the
            // response was parsed or an exception was thrown.
            connection.disconnect()
        }
    }
}
