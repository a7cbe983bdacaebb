/*
 * Filters and shapes telemetry events before handing them to SlsLogSink. acquire checks a runtime
 * configuration, derives a hashed device identity and a fingerprint of every setting, then either
 * starts the sink as first owner or joins a session with the same fingerprint, counting owners.
 * release lowers that count and tears the sink down at zero, while shutdown forces teardown.
 * reportEvent and reportNativeLog forward only while enabled, building a JSON envelope plus caller
 * fields filtered through reserved, sensitive, identifier and allowlist rules. Session fields are
 * written under the object lock but read without it by the reporting methods.
 */
package io.welteza.sdk.log

import android.content.Context

import apkmanager.stringen.v1.Hf8d9d0c8

import io.welteza.sdk.WelteZaConfig
import io.welteza.sdk.platform.AndroidDeviceInfo
import io.welteza.sdk.platform.PlatformBridge

import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID

import org.json.JSONObject

object SlsTelemetryReporter {
    private const val TAG = ""
    /**
     * Cap on non-primitive values outside TOKEN_VALUE_FIELDS: a 600-character string is cut to its
     * first 512 characters.
     */
    private const val MAX_STRING_CHARS = 512

    /**
     * Read without the lock by both reporting methods, so it is volatile; only acquire sets it and
     * only shutdownLocked clears it.
     */
    @Volatile
    private var enabled = false
    /**
     * Count of successful acquire calls not yet matched by release; touched only while holding the
     * object lock.
     */
    private var ownerCount = 0
    /**
     * instanceId and clientIdHash are copied into every event envelope and emptied by
     * shutdownLocked.
     */
    @Volatile
    private var instanceId = ""
    @Volatile
    private var clientIdHash = ""
    /**
     * Settings fingerprint of the running session; while owners remain, an acquire with any other
     * fingerprint is refused.
     */
    private var activeConfigFingerprint = ""

    @Synchronized
    fun acquire(
        context: Context?,
        config: WelteZaConfig?,
        businessClientId: String,
    ): Boolean {
        // Missing strings become empty so the other overload's blank checks reject them; the
        // instance id falls back from instanceId to tcpInstanceId to udpInstanceId, then to empty.
        if (config == null) return false
        return acquire(
            context,
            SlsRuntimeConfig(
                enabled = config.enableSlsLogReport,
                credentialUrl = config.slsCredentialUrl.orEmpty(),
                sdkKey = config.slsSdkKey.orEmpty(),
                hmacSecret = config.slsHmacSecret.orEmpty(),
                environment = config.slsEnvironment,
                instanceId = config.instanceId
                    ?: config.tcpInstanceId
                    ?: config.udpInstanceId
                    .orEmpty(),
            ),
            businessClientId,
        )
    }

    @Synchronized
    fun acquire(
        context: Context?,
        config: SlsRuntimeConfig?,
        businessClientId: String,
    ): Boolean {
        // A null or disabled config returns false without touching current state, so a running
        // session is unaffected.
        if (config == null || !config.enabled) return false
        // Any blank credential field, or a URL that SlsCredentialProtocol rejects, is refused with
        // a warning.
        if (
            config.credentialUrl.isBlank() ||
            config.sdkKey.isBlank() ||
            config.hmacSecret.isBlank() ||
            !SlsCredentialProtocol.isAllowedCredentialUrl(config.credentialUrl)
        ) {
            SlsTelemetryLog.w(Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern())
            return false
        }

        val instanceId = config.instanceId
        // A failure from PlatformBridge.deviceId becomes null instead of propagating out of
        // acquire.
        val rawDeviceId = runCatching { PlatformBridge.deviceId() }.getOrNull()
        val stableId = AndroidDeviceInfo.stableDeviceIdForTelemetry(rawDeviceId, instanceId)
        // Without a stable id no client hash can be derived, so acquisition fails.
        if (stableId.isEmpty()) {
            SlsTelemetryLog.w(Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern())
            return false
        }

        // Only the hex digest of the stable id is kept and later sent as clientIdHash.
        val hashed = sha256Hex(stableId)
        // Two acquires match only when every listed field, the secret and the device hash
        // included, is byte-identical.
        val fingerprint = fingerprintOf(
            listOf(
                config.credentialUrl,
                config.sdkKey,
                config.hmacSecret,
                config.environment,
                instanceId,
                hashed,
            ),
        )
        // On a mismatch the caller gets no ownership and must not call release for it, or it would
        // drop another owner's count.
        if (ownerCount > 0) {
            if (fingerprint != activeConfigFingerprint) {
                SlsTelemetryLog.w(Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern())
                return false
            }
            // An identical configuration shares the running session.
            ownerCount += 1
            // A join reports an event as well, just as a first start does.
            reportEvent(
                Hf8d9d0c8._se_v1("").intern(),
                mapOf(Hf8d9d0c8._se_v1("").intern() to Hf8d9d0c8._se_v1("").intern()),
            )
            return true
        }

        // Session values are written before enabled becomes true, so a reporter that reads enabled
        // as true also sees these values.
        this.instanceId = instanceId
        clientIdHash = hashed
        activeConfigFingerprint = fingerprint
        ownerCount = 1
        enabled = true
        // No context, or any failure while building the directory, yields null, which is passed on
        // as persistentDir; the result of mkdirs is not checked.
        val cacheDir = runCatching {
            context?.applicationContext?.cacheDir?.let {
                File(it, Hf8d9d0c8._se_v1("").intern()).apply { mkdirs() }
            }
        }.getOrNull()
        // The sink is configured only by the first owner; later joiners reuse it.
        SlsLogSink.configure(
            enable = true,
            credentialUrl = config.credentialUrl,
            sdkKey = config.sdkKey,
            hmacSecret = config.hmacSecret,
            environment = config.environment,
            persistentDir = cacheDir,
        )
        reportEvent(
            Hf8d9d0c8._se_v1("").intern(),
            mapOf(Hf8d9d0c8._se_v1("").intern() to Hf8d9d0c8._se_v1("").intern()),
        )
        return true
    }

    /**
     * Turns the field list into a hex digest whose input records the field count and each field's
     * UTF-8 length.
     */
    internal fun fingerprintOf(fields: List<String>): String {
        val bytes = ByteArrayOutputStream()
        // Length-prefixed encoding keeps field boundaries unambiguous.
        writeU32(bytes, fields.size)
        // For ["ab","c"] the bytes are 00000002, 00000002 'a' 'b', 00000001 'c', so ["a","bc"]
        // produces different input.
        fields.forEach { value ->
            val encoded = value.toByteArray(Charsets.UTF_8)
            writeU32(bytes, encoded.size)
            bytes.write(encoded)
        }
        val digest = MessageDigest.getInstance(Hf8d9d0c8._se_v1("").intern()).digest(bytes.toByteArray())
        return buildString(digest.size * 2) {
            // Masking with 0xff turns a signed byte such as -1 into 255 before it is formatted.
            digest.forEach { b -> append(String.format(Locale.US, Hf8d9d0c8._se_v1("").intern(), b.toInt() and 0xff)) }
        }
    }

    /**
     * Writes the low 32 bits big-endian, most significant byte first: 300 becomes 00 00 01 2C.
     */
    private fun writeU32(out: ByteArrayOutputStream, value: Int) {
        out.write((value ushr 24) and 0xff)
        out.write((value ushr 16) and 0xff)
        out.write((value ushr 8) and 0xff)
        out.write(value and 0xff)
    }

    /**
     * Reads under the same lock as acquire and release so the count is consistent.
     */
    internal fun ownerCountForTest(): Int = synchronized(this) { ownerCount }

    @Synchronized
    fun release() {
        // Extra releases are ignored instead of making the count negative. With two owners the
        // first release leaves 1 and returns, and the second reaches 0 and shuts down.
        if (ownerCount <= 0) return
        ownerCount -= 1
        if (ownerCount > 0) return
        shutdownLocked()
    }

    /**
     * Returns false when disabled, when the event type normalizes to empty, or when building or
     * sending throws; otherwise returns the result of SlsLogSink.send.
     */
    fun reportEvent(eventType: String, fields: Map<String, Any?> = emptyMap()): Boolean {
        if (!enabled) return false
        // " Event-Type!" becomes "eventtype", while "!!!" becomes empty and the call returns
        // false.
        val normalizedEventType = normalizeToken(eventType).ifEmpty { return false }
        return try {
            // Each event gets a fresh random UUID and the wall-clock time in milliseconds
            // alongside the session values.
            val json = JSONObject()
                .put(Hf8d9d0c8._se_v1("").intern(), normalizedEventType)
                .put(Hf8d9d0c8._se_v1("").intern(), UUID.randomUUID().toString())
                .put(Hf8d9d0c8._se_v1("").intern(), System.currentTimeMillis())
                .put(Hf8d9d0c8._se_v1("").intern(), clientIdHash)
                .put(Hf8d9d0c8._se_v1("").intern(), instanceId)
                .put(Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern())
                .put(Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern())
            // Keys are normalized like event types, so "User ID" and "userid" collide and the
            // later map entry wins; empty, reserved and sensitive keys are dropped silently.
            fields.forEach { (key, value) ->
                val normalizedKey = normalizeToken(key)
                if (normalizedKey.isNotEmpty() && normalizedKey !in RESERVED_KEYS && !isSensitiveKey(normalizedKey)) {
                    // Identifier-like keys never carry their raw value: a suffix is added to the
                    // key and only the first 8 hex characters of the digest are sent, while null
                    // or empty values drop the key.
                    if (isNodeIdentifierKey(normalizedKey)) {
                        val rawValue = value?.toString().orEmpty()
                        if (rawValue.isNotEmpty()) {
                            json.put(normalizedKey + Hf8d9d0c8._se_v1("").intern(), sha256Hex(rawValue).take(8))
                        }
                        return@forEach
                    }
                    // An explicit null is kept as JSON null instead of being left out.
                    if (value == null) {
                        json.put(normalizedKey, JSONObject.NULL)
                    } else {
                        // Booleans, Int, Long, Float and Double go in unchanged; Short, Byte and
                        // any other type fall through to toString. A NaN or infinite value makes
                        // put throw, which the catch turns into false.
                        when (value) {
                            is Boolean, is Int, is Long, is Float, is Double -> json.put(normalizedKey, value)
                            else -> {
                                val text = value.toString()
                                json.put(
                                    normalizedKey,
                                    if (normalizedKey in TOKEN_VALUE_FIELDS) {
                                        normalizeToken(text)
                                    } else {
                                        text.take(MAX_STRING_CHARS)
                                    },
                                )
                            }
                        }
                    }
                }
            }
            SlsLogSink.send(json.toString())
        } catch (inputError: Throwable) {
            // Only the exception class name is logged, never its message or the payload.
            SlsTelemetryLog.w(
                Hf8d9d0c8._se_v1("").intern(),
                Hf8d9d0c8._se_v1("").intern() + inputError.javaClass.simpleName,
            )
            false
        }
    }

    /**
     * Parses a native log line as JSON and forwards it through reportEvent.
     */
    fun reportNativeLog(level: Int, tag: String, message: String) {
        if (!enabled) return
        val trimmed = message.trim()
        // Only a trimmed message that starts and ends with the two marker strings is parsed;
        // anything else returns silently.
        if (!trimmed.startsWith(Hf8d9d0c8._se_v1("").intern()) || !trimmed.endsWith(Hf8d9d0c8._se_v1("").intern())) return
        try {
            val input = JSONObject(trimmed)
            // A missing type takes the default given to optString before it is normalized.
            val rawEventType = input.optString(Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern())
            val eventType = normalizeToken(rawEventType)
            // Below level 3 only allowlisted event types are forwarded.
            if (level < 3 && eventType !in SAFE_NATIVE_TYPES) return
            val fields = LinkedHashMap<String, Any?>()
            // Only allowlisted keys are copied, keeping their parsed JSON types, and each still
            // passes reportEvent's key filters.
            SAFE_NATIVE_FIELDS.forEach { key ->
                if (input.has(key)) fields[key] = input.opt(key)
            }
            // The tag, cut to 64 characters, and the level are added after the copied fields and
            // overwrite any copied entry under the same key.
            fields[Hf8d9d0c8._se_v1("").intern()] = tag.take(64)
            fields[Hf8d9d0c8._se_v1("").intern()] = level
            // An empty normalized type is replaced by a fixed type before reportEvent sees it.
            reportEvent(eventType.ifEmpty { Hf8d9d0c8._se_v1("").intern() }, fields)
        } catch (e: Throwable) {
            // Malformed native payloads are ignored.
        }
    }

    /**
     * Tears down whatever the owner count; later release calls then return early because the count
     * is zero.
     */
    @Synchronized
    fun shutdown() {
        ownerCount = 0
        shutdownLocked()
    }

    /**
     * The caller must hold the object lock. enabled is cleared first, so the reporting methods
     * stop forwarding before the sink shuts down and the session values are emptied.
     */
    private fun shutdownLocked() {
        enabled = false
        SlsLogSink.shutdown()
        instanceId = ""
        clientIdHash = ""
        activeConfigFingerprint = ""
    }

    /**
     * Letters are lowercased with Locale.US and anything outside a–z, 0–9 and underscore is
     * dropped rather than replaced, so "café" becomes "caf"; the result is at most 64 characters.
     */
    private fun normalizeToken(value: String): String {
        return value.lowercase(Locale.US).filter { ch ->
            ch in 'a'..'z' || ch in '0'..'9' || ch == '_'
        }.take(64)
    }

    /**
     * Unlike fingerprintOf, digests the plain UTF-8 string with no length prefixes.
     */
    private fun sha256Hex(value: String): String {
        val digest = MessageDigest.getInstance(Hf8d9d0c8._se_v1("").intern()).digest(value.toByteArray(Charsets.UTF_8))
        return buildString(digest.size * 2) {
            digest.forEach { append(String.format(Locale.US, Hf8d9d0c8._se_v1("").intern(), it.toInt() and 0xff)) }
        }
    }

    /**
     * Normalized caller keys found here are skipped by reportEvent.
     */
    private val RESERVED_KEYS = setOf(
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(),
    )
    private val TOKEN_VALUE_FIELDS = setOf(
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(),
    )
    /**
     * Event types that reportNativeLog forwards at levels below 3.
     */
    private val SAFE_NATIVE_TYPES = setOf(
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(),
    )
    /**
     * The only keys reportNativeLog copies from a native payload.
     */
    private val SAFE_NATIVE_FIELDS = setOf(
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(),
    )

    /**
     * Matches three exact keys or any key ending in one suffix; keys reaching it are already
     * normalized.
     */
    private fun isNodeIdentifierKey(key: String): Boolean {
        return key == Hf8d9d0c8._se_v1("").intern() || key == Hf8d9d0c8._se_v1("").intern() ||
            key == Hf8d9d0c8._se_v1("").intern() ||
            key.endsWith(Hf8d9d0c8._se_v1("").intern())
    }

    private val SENSITIVE_KEYS = setOf(
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
        Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern(),
    )

    /**
     * A key is sensitive if it is listed exactly or contains any of six substrings. This check
     * runs before the identifier rule, so a sensitive identifier-like key is dropped instead of
     * hashed.
     */
    private fun isSensitiveKey(key: String): Boolean {
        if (key in SENSITIVE_KEYS) return true
        return key.contains(Hf8d9d0c8._se_v1("").intern()) || key.contains(Hf8d9d0c8._se_v1("").intern()) ||
            key.contains(Hf8d9d0c8._se_v1("").intern()) || key.contains(Hf8d9d0c8._se_v1("").intern()) ||
            key.contains(Hf8d9d0c8._se_v1("").intern()) || key.contains(Hf8d9d0c8._se_v1("").intern())
    }
}
