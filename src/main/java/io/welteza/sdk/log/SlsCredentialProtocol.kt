/*
 * Decides which credential URLs may be contacted, builds and signs the request body, and turns the
 * JSON reply into an SlsLogSink.SlsCredential. isAllowedCredentialUrl checks the URL's host
 * against patterns from a test hook or from DnsFailsafeVaultAccess. buildRawBody and signature
 * produce the body and its keyed-hash hex signature. parseCredentialResponse validates the reply
 * and calls parseExpirationMillis to get an epoch-millisecond expiry. The object holds no state
 * apart from the volatile test hook.
 */
package io.welteza.sdk.log

import apkmanager.stringen.v1.Hf8d9d0c8

import io.welteza.sdk.dns.DnsFailsafeVaultAccess

import java.net.URI
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import org.json.JSONObject

internal object SlsCredentialProtocol {
    private const val HOST_PATTERN_PREFIX = ""
    /**
     * When set, its list replaces the vault lookup in configuredHostPatterns. It is volatile, so a
     * value set on one thread is seen by callers on other threads.
     */
    @Volatile
    internal var hostPatternsForTesting: (() -> List<String>)? = null

    private val OFFSET_REGEX = Regex(Hf8d9d0c8._se_v1(""))
    private val ISO_PATTERNS = listOf(
        Hf8d9d0c8._se_v1(""),
        Hf8d9d0c8._se_v1("")
    )

    private fun configuredHostPatterns(): List<String> {
        return hostPatternsForTesting?.invoke()
            ?: DnsFailsafeVaultAccess.collectIndexed(Hf8d9d0c8._se_v1(""))
    }

    private fun matchesHostPattern(host: String, rawPattern: String): Boolean {
        val pattern = rawPattern
            .trim()
            .lowercase(Locale.ROOT)
            .trimEnd(*charArrayOf())
        // For the prefixed form, the first character is dropped and the rest is used as a suffix.
        // Because the host must be strictly longer, suffix ".b.com" accepts host "a.b.com" but not
        // ".b.com" itself. Any other pattern must match the host exactly.
        return if (pattern.startsWith(Hf8d9d0c8._se_v1(""))) {
            val suffix = pattern.substring(1)
            host.length > suffix.length && host.endsWith(suffix)
        } else {
            host == pattern
        }
    }

    fun buildRawBody(environment: String): String =
        JSONObject().put(Hf8d9d0c8._se_v1(""), environment).toString()

    fun hmacSha256Hex(secret: String, text: String): String {
        val mac = Mac.getInstance(Hf8d9d0c8._se_v1(""))
        mac.init(SecretKeySpec(secret.toByteArray(Charsets.UTF_8), Hf8d9d0c8._se_v1("")))
        // Each byte is masked to 0..255 and written as two lowercase hex digits, so a leading zero
        // is kept. Byte -1 becomes 255, giving "ff", and byte 10 gives "0a". The output is always
        // twice the MAC length.
        return mac.doFinal(text.toByteArray(Charsets.UTF_8)).joinToString("") { b ->
            val i = b.toInt() and 0xff
            val chars = charArrayOf(
                Character.forDigit(i ushr 4, 16),
                Character.forDigit(i and 0x0f, 16)
            )
            String(chars)
        }
    }

    fun isAllowedCredentialUrl(url: String): Boolean {
        val trimmed = url.trim()
        if (!trimmed.lowercase(Locale.ROOT).startsWith(Hf8d9d0c8._se_v1(""))) {
            return false
        }
        val uri = try {
            URI(trimmed)
        } catch (e: Exception) {
            null
        } ?: return false
        // URLs with user info before the host are rejected, so text before an "@" cannot make an
        // allowed name appear while another host is the real target.
        if (uri.userInfo != null) {
            return false
        }
        val rawHost = uri.host ?: return false
        val host = rawHost.lowercase(Locale.ROOT)
        if (host.isEmpty()) {
            return false
        }
        // If no host patterns are configured, any() returns false and every URL is refused.
        return configuredHostPatterns().any { pattern -> matchesHostPattern(host, pattern) }
    }

    fun parseCredentialResponse(bodyJson: String): SlsLogSink.SlsCredential {
        val root = JSONObject(bodyJson)
        val status = root.optString(Hf8d9d0c8._se_v1(""), "")
        if (!status.equals(Hf8d9d0c8._se_v1(""), true)) {
            throw IllegalStateException(Hf8d9d0c8._se_v1(""))
        }
        val data = root.optJSONObject(Hf8d9d0c8._se_v1("")) ?: throw IllegalStateException(Hf8d9d0c8._se_v1(""))
        val endpoint = data.optString(Hf8d9d0c8._se_v1(""), "").trim()
        val accessKeyId = data.optString(Hf8d9d0c8._se_v1(""), "").trim()
        val securityToken = data.optString(Hf8d9d0c8._se_v1(""), "").trim()
        val expiresAtRaw = data.optString(Hf8d9d0c8._se_v1(""), "").trim()
        val logstore = data.optString(Hf8d9d0c8._se_v1(""), "").trim()
        val region = data.optString(Hf8d9d0c8._se_v1(""), "").trim()
        val project = data.optString(Hf8d9d0c8._se_v1(""), "").trim()
        val accessKeySecret = data.optString(Hf8d9d0c8._se_v1(""), "").trim()
        // logstore may be empty. The expiry is checked when it is parsed on the next line, which
        // throws if it is blank or unparseable.
        if (
            endpoint.isEmpty() || accessKeyId.isEmpty() || securityToken.isEmpty() ||
            region.isEmpty() || project.isEmpty() || accessKeySecret.isEmpty()
        ) {
            throw IllegalStateException(Hf8d9d0c8._se_v1(""))
        }
        val expiresAtMs = parseExpirationMillis(expiresAtRaw)
        return SlsLogSink.SlsCredential(
            endpoint = endpoint,
            accessKeyId = accessKeyId,
            securityToken = securityToken,
            expirationMillis = expiresAtMs,
            logstore = logstore,
            region = region,
            project = project,
            accessKeySecret = accessKeySecret
        )
    }

    fun parseExpirationMillis(raw: String): Long {
        var candidate = raw.trim()
        if (candidate.isEmpty()) {
            throw IllegalArgumentException(Hf8d9d0c8._se_v1(""))
        }
        // The raw timestamp is normalised before parsing. Either of two suffixes is replaced by a
        // single character swap. Otherwise, from the start of an offset match onward, the text is
        // rebuilt from only the regex's first two capture groups.
        candidate = when {
            candidate.endsWith(Hf8d9d0c8._se_v1("")) -> candidate.dropLast(1) + Hf8d9d0c8._se_v1("")
            candidate.endsWith(Hf8d9d0c8._se_v1("")) -> candidate.dropLast(1) + Hf8d9d0c8._se_v1("")
            else -> OFFSET_REGEX.find(candidate)?.let {
                val base = candidate.substring(0, it.range.first)
                base + it.groupValues[1] + it.groupValues[2]
            } ?: candidate
        }
        // Each pattern is tried with strict parsing in a fixed time zone, and the first success is
        // returned. A parse exception moves on to the next pattern, and the method throws only
        // after every pattern has failed.
        for (pattern in ISO_PATTERNS) {
            try {
                val format = SimpleDateFormat(pattern, Locale.US).apply {
                    isLenient = false
                    timeZone = TimeZone.getTimeZone(Hf8d9d0c8._se_v1(""))
                }
                val date = format.parse(candidate)
                if (date != null) {
                    return date.time
                }
            } catch (_: Exception) {
                // Continue trying other patterns
            }
        }
        throw IllegalArgumentException(Hf8d9d0c8._se_v1(""))
    }

    fun signature(timestamp: String, rawBody: String, hmacSecret: String): String {
        // The timestamp and body are joined with no separator, so the verifier must join them in
        // the same order.
        return hmacSha256Hex(hmacSecret, "$timestamp$rawBody")
    }
}
