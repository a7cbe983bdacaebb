/*
 * Sends requests over HTTPS only. Each call checks the scheme, opens an HttpsURLConnection, sets
 * timeouts, disables redirects and connects, then compares the server's certificate key hashes
 * with the pins before writing a body or reading a response. get returns the trimmed UTF-8 body of
 * a 2xx response, and post reports whether the status was 2xx. An opened connection is
 * disconnected in finally, while IOExceptions from connecting propagate.
 */
package io.welteza.sdk.log

import apkmanager.stringen.v1.Hf8d9d0c8

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

import javax.net.ssl.HttpsURLConnection

import kotlin.text.Charsets

/**
 * The default [SecureLogTransport] over `HttpsURLConnection`, with the leaf-SPKI pin check done by hand
 * against `connection.serverCertificates`. An empty pin list skips the pin check and relies on the
 * platform's normal TLS validation. Non-HTTPS URLs are refused.
 */
class DefaultSecureLogTransport : SecureLogTransport {

    @Throws(IOException::class)
    override fun get(url: String, pinnedSpkiHex: List<String>?): String? {
        if (!isHttps(url)) return null
        val conn = openHttps(url) ?: return null
        return try {
            conn.requestMethod = Hf8d9d0c8._se_v1("").intern()
            // A 3xx status falls outside 200..299, so the call fails instead of following to a
            // location the pin check never saw.
            conn.instanceFollowRedirects = false
            conn.connectTimeout = CONNECT_TIMEOUT_MS
            conn.readTimeout = READ_TIMEOUT_MS
            // connect() completes the TLS handshake, so serverCertificates is available to
            // pinMatches right after it.
            conn.connect()
            if (!pinMatches(conn, pinnedSpkiHex)) {
                return null
            }
            val code = conn.responseCode
            if (code !in 200..299) {
                return null
            }
            // This is only reached on 2xx, so the input stream is read, and a body over the limit
            // comes back cut short rather than failing.
            val body = readBounded(conn)
            if (body == null) {
                return null
            }
            // A body that is blank after trimming yields null, the same as a failure.
            String(body, Charsets.UTF_8).trim().ifEmpty { null }
        } finally {
            conn.disconnectQuietly()
        }
    }

    @Throws(IOException::class)
    override fun post(url: String, body: ByteArray, pinnedSpkiHex: List<String>?): Boolean {
        if (!isHttps(url)) return false
        val conn = openHttps(url) ?: return false
        return try {
            conn.requestMethod = Hf8d9d0c8._se_v1("").intern()
            conn.instanceFollowRedirects = false
            conn.connectTimeout = CONNECT_TIMEOUT_MS
            conn.readTimeout = READ_TIMEOUT_MS
            conn.doOutput = true
            // The exact length is fixed before connect, so the write below must supply exactly
            // body.size bytes.
            conn.setFixedLengthStreamingMode(body.size)
            conn.setRequestProperty(Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern())
            conn.connect()
            // Checked before the write, so a pin mismatch never sends the payload.
            if (!pinMatches(conn, pinnedSpkiHex)) {
                return false
            }
            conn.outputStream.use { it.write(body) }
            val code = conn.responseCode
            conn.drain()
            code in 200..299
        } finally {
            conn.disconnectQuietly()
        }
    }

    private fun isHttps(url: String): Boolean =
        url.trim().lowercase(Locale.US).startsWith(Hf8d9d0c8._se_v1("").intern())

    private fun openHttps(url: String): HttpsURLConnection? {
        val conn = URL(url).openConnection()
        // Other connection types are disconnected and null is returned, which callers turn into
        // null or false.
        return if (conn is HttpsURLConnection) conn else null.also { (conn as? HttpURLConnection)?.disconnect() }
    }

    /** Drains the response (success or error) up to [MAX_RESPONSE_BYTES]; ignores errors. */
    private fun HttpsURLConnection.drain() {
        runCatching { readBounded(this) }
    }

    /** Reads the response bounded to [MAX_RESPONSE_BYTES], or null when there is no stream or on error. */
    private fun readBounded(conn: HttpsURLConnection): ByteArray? = runCatching {
        val ok = conn.responseCode in 200..299
        // The return inside runCatching's inline lambda exits readBounded with null when the error
        // stream is absent.
        val stream: InputStream = (if (ok) conn.inputStream else conn.errorStream) ?: return null
        stream.use { input ->
            val out = ByteArrayOutputStream()
            val buf = ByteArray(4096)
            var total = 0
            while (true) {
                val n = input.read(buf)
                if (n < 0) break
                total += n
                // With full 4096-byte reads, 16 chunks reach 65536, which is kept; the next chunk
                // breaks out unwritten, so output never exceeds MAX_RESPONSE_BYTES.
                if (total > MAX_RESPONSE_BYTES) break
                out.write(buf, 0, n)
            }
            out.toByteArray()
        }
    }.getOrNull()

    /** Pinless -> always true. Pinned -> the cert-chain SPKI-SHA-256 set must intersect the provisioned pins. */
    private fun pinMatches(conn: HttpsURLConnection, pinnedSpkiHex: List<String>?): Boolean {
        // A null list, or one holding only blanks, disables pinning.
        val expected = pinnedSpkiHex.orEmpty()
            .map { it.trim().lowercase(Locale.US) }
            .filter { it.isNotEmpty() }
        if (expected.isEmpty()) return true
        return runCatching {
            // Every certificate in the chain is hashed, so a match on any of them passes; an
            // exception counts as a mismatch.
            conn.serverCertificates.asSequence()
                .mapNotNull { it?.publicKey?.encoded }
                .map { SecureSdkLogReporter.sha256Hex(it) }
                .any { it in expected }
        }.getOrDefault(false)
    }

    private fun HttpsURLConnection.disconnectQuietly() {
        runCatching { disconnect() }
    }

    private companion object {
        const val CONNECT_TIMEOUT_MS = 5_000
        const val READ_TIMEOUT_MS = 10_000
        const val MAX_RESPONSE_BYTES = 64 * 1024
    }
}
