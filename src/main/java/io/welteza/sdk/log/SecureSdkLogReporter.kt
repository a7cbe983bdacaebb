/*
 * Filters SDK log lines, native JSON log records and named events, attaches error-code metadata,
 * and queues each accepted record on one background worker that wraps it with SecureLogEnvelope
 * and posts it to the report URLs in turn until one accepts it. Owners register through acquire,
 * which counts them by a configuration fingerprint; the first owner runs configure, which merges
 * the settings with a Keystore-encrypted SharedPreferences cache and starts the worker. release
 * and shutdown clear shared state under the object monitor, then drain the old worker outside the
 * lock. isUploadAllowed is checked both when a record is queued and again on the worker before
 * posting. The test hooks (diagnostic sink, async runner, transport and nonce supplier) are read
 * and written only while setDebugBuildOverrideForTest has set true.
 */
package io.welteza.sdk.log

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties

import apkmanager.stringen.v1.Hf8d9d0c8

import io.welteza.sdk.WelteZaConfig
import io.welteza.sdk.WelteZaException
import io.welteza.sdk.LogLevel
import io.welteza.sdk.diagnostic.WelteZaErrorCode
import io.welteza.sdk.errorCode
import io.welteza.sdk.platform.AndroidDeviceInfo
import io.welteza.sdk.platform.PlatformBridge

import java.io.ByteArrayOutputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.net.URI
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

import org.json.JSONArray
import org.json.JSONObject

/**
 * Best-effort encrypted SDK telemetry sender.
 *
 * It sends SDK logs in async mode to keep network operations off caller threads.
 * Payloads are encrypted and signed before upload.
 */
object SecureSdkLogReporter {
    private const val EMERGENCY_IP_SENTINEL = ""
    /**
     * Messages longer than this are cut with take rather than rejected.
     */
    private const val MAX_MESSAGE_CHARS = 3000
    /**
     * Passed to SamplingRateLimiter together with a 60 000 ms window and OVERFLOW_SAMPLE_EVERY_NTH
     * when samplingLimiter is built.
     */
    private const val MAX_REPORTS_PER_MINUTE = 20
    private const val MAX_STACK_CHARS = 6000
    private const val MAX_STRING_CHARS = 512
    private const val OVERFLOW_SAMPLE_EVERY_NTH = 5
    /**
     * drain waits at most this long for queued uploads to finish before it calls shutdownNow on
     * the old worker.
     */
    private const val SHUTDOWN_FLUSH_DEADLINE_MS = 2000L
    private const val STORE_ALIAS = ""
    private const val STORE_CT = ""
    private const val STORE_IV = ""
    private const val STORE_NAME = ""
    const val TAG = ""
    const val THREAD_NAME = ""

    /**
     * extractRawErrorCode keeps the first match of this pattern. A match makes errorMetadata skip
     * exception lookup and keyword inference entirely.
     */
    private val rawErrorCodeRegex = Regex(Hf8d9d0c8._se_v1("").intern())

    /**
     * Source of the 12-byte per-upload nonce in postEncrypted whenever no test nonce supplier
     * yields a value.
     */
    private val random = SecureRandom()
    /**
     * Guards reads and swaps of executor. It is separate from the object monitor, and detachLocked
     * takes it while already holding the monitor, so the lock order is monitor first, then
     * executorLock.
     */
    private val executorLock = Any()

    /**
     * Readers copy this into a local once, so a background task keeps the configuration it was
     * queued with even if detachLocked clears the field in the meantime.
     */
    @Volatile
    private var config: SecureLogReporterConfig? = null

    /**
     * Reference count of in-process owners that requested the secure reporter.
     *
     * [acquire] and [release] may be called on arbitrary threads. The counter
     * transitions are guarded by the object monitor so the active fingerprint
     * and reporter configuration change atomically with the owner count.
     */
    private var ownerCount: Int = 0

    /** Canonical fingerprint for the active owner configuration; guarded by the object monitor. */
    private var activeConfigFingerprint: String = ""

    /**
     * Built on the first transport() call that finds no test override.
     */
    private val defaultTransport: SecureLogTransport by lazy { DefaultSecureLogTransport() }

    /**
     * In buildEventPayload, caller fields whose normalized key is in this set are skipped instead
     * of being written into the root object.
     */
    private val RESERVED_KEYS: Set<String> =
        setOf(
            Hf8d9d0c8._se_v1("").intern(),
            Hf8d9d0c8._se_v1("").intern(),
            Hf8d9d0c8._se_v1("").intern(),
            Hf8d9d0c8._se_v1("").intern(),
            Hf8d9d0c8._se_v1("").intern(),
            Hf8d9d0c8._se_v1("").intern(),
            Hf8d9d0c8._se_v1("").intern(),
        )

    /**
     * For keys in this set, buildEventPayload passes string values through normalizeToken instead
     * of truncating them to MAX_STRING_CHARS.
     */
    private val TOKEN_VALUE_FIELDS: Set<String> =
        setOf(
            Hf8d9d0c8._se_v1("").intern(),
            Hf8d9d0c8._se_v1("").intern(),
            Hf8d9d0c8._se_v1("").intern(),
            Hf8d9d0c8._se_v1("").intern(),
            Hf8d9d0c8._se_v1("").intern(),
            Hf8d9d0c8._se_v1("").intern(),
        )

    /**
     * reportNativeLog copies only keys from this set out of a native JSON record. Any other key in
     * the record is dropped.
     */
    private val SAFE_NATIVE_FIELDS: Set<String> =
        setOf(
            Hf8d9d0c8._se_v1("").intern(),
            Hf8d9d0c8._se_v1("").intern(),
            Hf8d9d0c8._se_v1("").intern(),
            Hf8d9d0c8._se_v1("").intern(),
            Hf8d9d0c8._se_v1("").intern(),
            Hf8d9d0c8._se_v1("").intern(),
            Hf8d9d0c8._se_v1("").intern(),
            Hf8d9d0c8._se_v1("").intern(),
            Hf8d9d0c8._se_v1("").intern(),
            Hf8d9d0c8._se_v1("").intern(),
            Hf8d9d0c8._se_v1("").intern(),
            Hf8d9d0c8._se_v1("").intern(),
        )

    /**
     * null is treated as false, so every test hook stays inert until a test sets true.
     */
    @Volatile
    private var debugBuildOverrideForTest: Boolean? = null

    /**
     * Set this to true before calling any setter below. Otherwise the setter's value is silently
     * discarded.
     */
    internal fun setDebugBuildOverrideForTest(value: Boolean?) {
        debugBuildOverrideForTest = value
    }

    private fun isTestSeamEnabled(): Boolean = debugBuildOverrideForTest ?: false

    internal fun testSeamsEnabledForTest(): Boolean = isTestSeamEnabled()

    @Volatile
    private var diagSinkField: ((String, String) -> Unit)? = null

    /** Diagnostic sink; null unless test seams are enabled. */
    internal fun getDiagSinkForTest(): ((String, String) -> Unit)? =
        if (isTestSeamEnabled()) diagSinkField else null

    /**
     * The write is dropped while test seams are off, so a sink installed before enabling them
     * never takes effect.
     */
    internal fun setDiagSinkForTest(value: ((String, String) -> Unit)?) {
        if (isTestSeamEnabled()) diagSinkField = value
    }

    @Volatile
    private var asyncRunnerField: ((Runnable) -> Unit)? = null

    /** Replaces the background executor; null unless test seams are enabled. */
    internal fun getAsyncRunnerForTest(): ((Runnable) -> Unit)? =
        if (isTestSeamEnabled()) asyncRunnerField else null

    /**
     * When a runner is installed, executeAsync hands every task to it and reports success even
     * when no executor exists.
     */
    internal fun setAsyncRunnerForTest(value: ((Runnable) -> Unit)?) {
        if (isTestSeamEnabled()) asyncRunnerField = value
    }

    /**
     * Created by configure only if absent and swapped to null by detachLocked. Both accesses go
     * through executorLock.
     */
    @Volatile
    private var executor: ExecutorService? = null

    /**
     * Holds the application context, or null when none was given or fetching it threw.
     * networkSnapshot skips its connectivity fields while this is null.
     */
    @Volatile
    private var appContext: Context? = null

    /**
     * Set from an explicit clientIp in configure, or from the first successful lookup on the
     * worker, and cleared on detach. A failed lookup stores null, so the next report tries again.
     */
    @Volatile
    private var cachedIp: String? = null

    /** SHA-256 of stable device id; computed once in [configure] (no per-log hashing). */
    @Volatile
    private var clientIdHash: String = ""

    /** Log receiver instance tag; set in [acquire] (tcp / udp / default). */
    @Volatile
    private var instanceId: String = ""

    /**
     * Keeps the missing-endpoint warning to one diag per episode. warnIfEnabledWithoutEndpoint
     * clears it once the condition no longer holds, and detachLocked clears it too.
     */
    @Volatile
    private var missingEndpointWarned: Boolean = false

    /**
     * Same once-per-episode rule as missingEndpointWarned, applied to the missing-pin warning.
     */
    @Volatile
    private var missingPinWarned: Boolean = false

    /**
     * Guards against re-capturing the reporter's own diagnostics, which would
     * otherwise loop back through the report path.
     */
    private fun isSelfTelemetryTag(tag: String): Boolean {
        // A substring test, so any tag that contains either marker anywhere is treated as the
        // reporter's own output.
        return tag.contains(Hf8d9d0c8._se_v1("").intern()) || tag.contains(Hf8d9d0c8._se_v1("").intern())
    }

    internal fun isSelfTelemetryTagForTest(tag: String): Boolean = isSelfTelemetryTag(tag)

    /**
     * Decrypted form of the persisted cache. loadEncryptedConfig builds one only when at least one
     * URL and both keys are present.
     */
    private data class CachedSecureLogConfig(
        val urls: List<String>,
        val aesKeyB64: String,
        val hmacKeyB64: String,
        val ipLookupUrl: String,
    )

    /**
     * Called by acquire under the object monitor, and may also be called directly. A null config
     * still creates the worker but leaves config null and clientIdHash empty, so every report is
     * rejected.
     */
    fun configure(
        context: Context?,
        config: SecureLogReporterConfig?,
    ) {
        // The limiter is reset on every configure and again in detachLocked, so counts from an
        // earlier configuration do not carry over.
        samplingLimiter.reset()
        appContext =
            try {
                context?.applicationContext
            } catch (_: Throwable) {
                null
            }
        // When the caller supplies URLs and both keys, mergeWithEncryptedCache persists them.
        // Otherwise it fills the gaps from the cache, so an incomplete config can still upload.
        val merged = mergeWithEncryptedCache(appContext, config)
        this.config = merged
        // An explicit IP replaces any cached or looked-up one. A null clientIp leaves the previous
        // cachedIp in place.
        if (config?.clientIp != null) cachedIp = config.clientIp
        clientIdHash = clientIdHashFromDeviceId(merged?.deviceId.orEmpty())
        // Created only when absent, so repeated configure calls keep the same worker and its
        // queued tasks.
        synchronized(executorLock) {
            if (executor == null) {
                executor = newExecutor()
            }
        }
        warnIfEnabledWithoutEndpoint(merged)
        warnIfEnabledWithoutPin(merged)
        logIdentityKeys(merged)
    }

    private fun newExecutor(): ExecutorService =
        Executors.newSingleThreadExecutor { r -> Thread(r, THREAD_NAME) }

    /**
     * Registers one SDK owner for the secure-log reporter.
     *
     * The first owner installs the reporter configuration and the matching
     * in-JVM [instanceId]; later owners for the same config fingerprint only
     * increment the count. Callers must release every successful acquisition.
     *
     * @return `false` means secure-log uploads are inactive. A configuration
     * conflict is also `false`; inspect the SDK log diagnostic for the reason.
     */
    @Synchronized
    fun acquire(
        context: Context?,
        config: WelteZaConfig?,
        businessClientId: String,
    ): Boolean {
        // These early returns leave ownerCount untouched, so the caller has nothing to release.
        config ?: return false
        if (!config.enableSecureLogReport) return false
        val deviceId =
            try {
                PlatformBridge.deviceId()
            } catch (_: Throwable) {
                null
            }
        // The instance id comes from instanceId, then tcpInstanceId, then udpInstanceId, and is
        // empty if none is set.
        val logInstance = config.instanceId ?: config.tcpInstanceId ?: config.udpInstanceId ?: ""
        val tid =
            AndroidDeviceInfo
                .stableDeviceIdForTelemetry(deviceId, logInstance)
        // An empty telemetry id makes acquire fail instead of configuring a reporter that has no
        // device identity.
        if (tid.isEmpty()) return false
        val candidate =
            SecureLogReporterConfig(
                enabled = config.enableSecureLogReport,
                url = config.secureLogReportUrl,
                urls = config.secureLogReportUrls,
                userId = config.secureLogUserId ?: config.instanceId ?: config.tcpInstanceId ?: config.udpInstanceId ?: businessClientId,
                deviceId = tid,
                clientIp = config.secureLogClientIp,
                ipLookupUrl = config.secureLogIpLookupUrl,
                aesKeyB64 = config.secureLogAesKeyB64,
                hmacKeyB64 = config.secureLogHmacKeyB64,
                pinnedSpkiHex = config.secureLogPinnedSpki,
            )
        // clientIp and ipLookupUrl are not part of the fingerprint. A second owner that differs
        // only in those joins successfully and runs with the first owner's values.
        val fingerprint =
            fingerprintOf(
                listOf(
                    reportUrls(candidate),
                    listOf(candidate.userId),
                    listOf(tid),
                    listOf(logInstance),
                    listOf(candidate.aesKeyB64.orEmpty()),
                    listOf(candidate.hmacKeyB64.orEmpty()),
                    candidate.pinnedSpkiHex ?: emptyList(),
                ),
            )
        // A joining owner never reconfigures. A fingerprint mismatch emits a diag and returns
        // false without changing the count, while a match only increments the count.
        if (ownerCount > 0) {
            if (fingerprint != activeConfigFingerprint) {
                diag(
                    Hf8d9d0c8._se_v1("").intern(),
                    Hf8d9d0c8._se_v1("").intern(),
                )
                return false
            }
            ownerCount++
            return true
        }
        // instanceId is set here because configure does not touch it, and buildEventPayload reads
        // it for every event.
        instanceId = logInstance
        activeConfigFingerprint = fingerprint
        ownerCount = 1
        configure(context, candidate)
        return true
    }

    /**
     * Releases one owner. When the final owner releases, the worker is drained,
     * secure-log uploads stop, and cached secrets/configuration are cleared.
     */
    fun release() {
        // Example: with two owners, the first release drops the count from 2 to 1 and returns. The
        // second drops it to 0 and detaches. A release at 0 does nothing.
        val old =
            synchronized(this) {
                // The inline synchronized block lets this return leave release itself, so drain is
                // skipped.
                if (ownerCount <= 0) return
                ownerCount--
                if (ownerCount > 0) return
                // The old worker is drained after the monitor is released, so waiting up to
                // SHUTDOWN_FLUSH_DEADLINE_MS does not block acquire or other callers that need the
                // monitor.
                detachLocked()
            }
        drain(old)
    }

    /** Forces all owners to release and stops the reporter. */
    fun shutdown() {
        // Ignores the current count. Any owner that releases later finds a count of 0 and returns
        // without effect.
        val old =
            synchronized(this) {
                ownerCount = 0
                detachLocked()
            }
        drain(old)
    }

    /**
     * The caller must hold the object monitor. config is cleared first so new reports are rejected
     * at once, and the detached executor is returned for the caller to drain.
     */
    private fun detachLocked(): ExecutorService? {
        config = null
        val old =
            synchronized(executorLock) {
                val current = executor
                executor = null
                current
            }
        samplingLimiter.reset()
        cachedIp = null
        clientIdHash = ""
        instanceId = ""
        activeConfigFingerprint = ""
        missingEndpointWarned = false
        missingPinWarned = false
        return old
    }

    /**
     * shutdown lets already queued tasks run. If they have not finished within the deadline,
     * shutdownNow interrupts them. An interrupt while waiting also forces shutdownNow and restores
     * the thread's interrupt flag.
     */
    private fun drain(old: ExecutorService?) {
        if (old == null) return
        old.shutdown()
        try {
            if (!old.awaitTermination(SHUTDOWN_FLUSH_DEADLINE_MS, TimeUnit.MILLISECONDS)) {
                old.shutdownNow()
            }
        } catch (_: InterruptedException) {
            old.shutdownNow()
            Thread.currentThread().interrupt()
        }
    }

    /**
     * The return value means the task was accepted, not that the upload succeeded.
     */
    private fun executeAsync(task: () -> Unit): Boolean {
        getAsyncRunnerForTest()?.let { runner ->
            runner(Runnable { task() })
            return true
        }
        // The executor is read under the lock but used outside it. If it is detached in between,
        // execute throws and the result is false.
        val current = synchronized(executorLock) { executor }
        if (current != null) {
            return try {
                current.execute(task)
                true
            } catch (_: Throwable) {
                false
            }
        }
        return false
    }

    /**
     * A config that is null, disabled or has URLs clears the flag, so the warning can fire again
     * if a later configure is missing endpoints.
     */
    private fun warnIfEnabledWithoutEndpoint(cfg: SecureLogReporterConfig?) {
        if (cfg == null || !cfg.enabled || reportUrls(cfg).isNotEmpty()) {
            missingEndpointWarned = false
            return
        }
        if (missingEndpointWarned) return
        missingEndpointWarned = true
        diag(
            Hf8d9d0c8._se_v1("").intern(),
            Hf8d9d0c8._se_v1("").intern(),
        )
    }

    /**
     * The warning fires only when the config is enabled, has URLs, does not allow unpinned uploads
     * and has no pins. Every other case clears the flag.
     */
    private fun warnIfEnabledWithoutPin(cfg: SecureLogReporterConfig?) {
        if (cfg == null || !cfg.enabled) {
            missingPinWarned = false
            return
        }
        if (reportUrls(cfg).isEmpty() || cfg.allowUnpinned) {
            missingPinWarned = false
            return
        }
        if (!cfg.pinnedSpkiHex.isNullOrEmpty()) {
            missingPinWarned = false
            return
        }
        if (missingPinWarned) return
        missingPinWarned = true
        diag(
            Hf8d9d0c8._se_v1("").intern(),
            Hf8d9d0c8._se_v1("").intern(),
        )
    }

    /**
     * The banner shows only the first eight characters of the device id and of its hash. The hash
     * is computed the same way as clientIdHash.
     */
    private fun logIdentityKeys(cfg: SecureLogReporterConfig?) {
        cfg ?: return
        val did = cfg.deviceId
        if (did.isNullOrBlank()) return
        val hash = clientIdHashFromDeviceId(did)
        val banner =
            buildString {
                append(Hf8d9d0c8._se_v1("").intern())
                append(Hf8d9d0c8._se_v1("").intern())
                append(did.take(8))
                append(Hf8d9d0c8._se_v1("").intern())
                append(hash.take(8))
            }
        diag(Hf8d9d0c8._se_v1("").intern(), banner)
    }

    /**
     * An empty id yields an empty string rather than the digest of zero bytes.
     */
    internal fun clientIdHashFromDeviceId(deviceId: String): String {
        if (deviceId.isEmpty()) return ""
        return sha256Hex(deviceId.toByteArray(Charsets.UTF_8))
    }

    /**
     * Each digest byte becomes two characters, high nibble first. For byte 0xAB, v is 171, giving
     * hexDigits indexes 171 ushr 4 = 10 and 171 and 0xf = 11, so the output is twice the digest
     * length.
     */
    internal fun sha256Hex(bytes: ByteArray): String {
        val digest = MessageDigest.getInstance(Hf8d9d0c8._se_v1("").intern()).digest(bytes)
        val out = CharArray(digest.size * 2)
        val hexDigits = Hf8d9d0c8._se_v1("").intern()
        for (i in digest.indices) {
            val v = digest[i].toInt() and 0xff
            out[i * 2] = hexDigits[v ushr 4]
            out[i * 2 + 1] = hexDigits[v and 0xf]
        }
        return String(out)
    }

    /** Length-prefixed encoding of every group and value, hashed so equal configs compare equal. */
    internal fun fingerprintOf(groups: List<List<String>>): String {
        // Example: [["ab"], []] encodes as count 2, count 1, length 2, 'a', 'b', count 0. The
        // length prefixes keep ["a","bc"] distinct from ["ab","c"].
        val stream = ByteArrayOutputStream()
        writeU32(stream, groups.size)
        for (group in groups) {
            writeU32(stream, group.size)
            for (value in group) {
                val bytes = value.toByteArray(Charsets.UTF_8)
                writeU32(stream, bytes.size)
                stream.write(bytes)
            }
        }
        return sha256Hex(stream.toByteArray())
    }

    /**
     * Formats only the first six digest bytes, each as an int from 0 to 255, with the format
     * pattern. The builder is sized for twelve characters. An empty userId gives an empty string.
     */
    private fun userIdFingerprint(userId: String): String {
        if (userId.isEmpty()) return ""
        val digest =
            MessageDigest.getInstance(Hf8d9d0c8._se_v1("").intern())
                .digest(userId.toByteArray(Charsets.UTF_8))
        return buildString(12) {
            for (i in 0 until 6) {
                append(Hf8d9d0c8._se_v1("").intern().format(Locale.US, digest[i].toInt() and 0xff))
            }
        }
    }

    /**
     * The method returns null for a blank URL, a URL without the required scheme prefix (compared
     * in lowercase), a URL with no parsable host, or any exception from the transport. Configured
     * pins are applied to the lookup request too.
     */
    private fun lookupPublicIp(cfg: SecureLogReporterConfig): String? {
        val url = cfg.ipLookupUrl
        if (url.isBlank()) return null
        if (!url.lowercase(Locale.US).startsWith(Hf8d9d0c8._se_v1("").intern())) {
            diag(Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern())
            return null
        }
        // Reject URLs without a host.
        val host = runCatching { URI(url.trim()).host }.getOrNull()
        if (host.isNullOrEmpty()) {
            diag(Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern())
            return null
        }
        return runCatching { transport().get(url, cfg.pinnedSpkiHex ?: emptyList()) }.getOrNull()
    }

    /**
     * The checks run on the caller's thread in this order: upload allowed, non-empty normalized
     * type, rate limit, payload built. An invalid type does not use up a rate-limit slot, but a
     * payload that fails to build does.
     */
    fun reportEvent(
        eventType: String,
        fields: Map<String, Any?> = emptyMap(),
    ): Boolean {
        val cfg = config
        if (cfg == null || !isUploadAllowed(cfg)) return false

        val normalizedType = normalizeToken(eventType)
        if (normalizedType.isEmpty()) return false
        if (!allowByRateLimit()) return false

        val json =
            try {
                buildEventPayload(event = normalizedType, fields = fields)
            } catch (_: Throwable) {
                return false
            }

        return executeAsync {
            // The lookup runs on the worker, so a slow IP service delays uploads but never the
            // caller. The result is cached for later tasks.
            val ip = cachedIp ?: lookupPublicIp(cfg).also { cachedIp = it }
            postEncrypted(cfg, ip, json)
        }
    }

    /** Forwards structured JSON records from native code as events; plain-text records are ignored. */
    fun reportNativeLog(
        level: Int,
        tag: String,
        message: String,
    ) {
        val fallbackEvent = Hf8d9d0c8._se_v1("").intern()
        // Records below level 3 are ignored. Only a null config is checked here, and reportEvent
        // applies the full upload gate.
        if (config == null || level < 3) return
        if (isSelfTelemetryTag(tag)) return
        val trimmed = message.trim()
        // Only text that starts and ends with the expected markers is parsed. Plain-text records
        // return early without cost.
        if (!trimmed.startsWith(Hf8d9d0c8._se_v1("").intern()) ||
            !trimmed.endsWith(Hf8d9d0c8._se_v1("").intern())
        ) {
            return
        }
        try {
            val json = JSONObject(trimmed)
            // A missing event key, or one that normalizes to empty, falls back to fallbackEvent.
            val rawEvent = json.optString(Hf8d9d0c8._se_v1("").intern(), fallbackEvent)
            val event = normalizeToken(rawEvent)
            val fields = LinkedHashMap<String, Any?>()
            for (key in SAFE_NATIVE_FIELDS) {
                if (json.has(key)) fields[key] = json.opt(key)
            }
            // The tag is cut to 64 characters before being attached, along with the numeric level.
            fields[Hf8d9d0c8._se_v1("").intern()] = tag.take(64)
            fields[Hf8d9d0c8._se_v1("").intern()] = level
            // The result of reportEvent is ignored. A malformed JSON record, or any failure here,
            // is swallowed by the catch below.
            reportEvent(if (event.isEmpty()) fallbackEvent else event, fields)
        } catch (_: Throwable) {
        }
    }

    internal fun buildEventPayload(
        event: String,
        fields: Map<String, Any?>,
    ): String {
        // Stored in milliseconds, whereas maybeReport writes a timestamp in seconds.
        val nowMs = System.currentTimeMillis()
        val root =
            JSONObject()
                .put(Hf8d9d0c8._se_v1("").intern(), event)
                .put(Hf8d9d0c8._se_v1("").intern(), UUID.randomUUID().toString())
                .put(Hf8d9d0c8._se_v1("").intern(), nowMs)
                .put(Hf8d9d0c8._se_v1("").intern(), clientIdHash)
                .put(Hf8d9d0c8._se_v1("").intern(), instanceId)
                .put(Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern())
                .put(Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern())
        // JSONObject.put replaces existing keys. If "a-b" and "ab" both appear, they normalize to
        // the same key and the one iterated last wins.
        for ((rawKey, rawValue) in fields) {
            val key = normalizeToken(rawKey)
            if (key.isEmpty() || key in RESERVED_KEYS) continue
            when (rawValue) {
                null -> root.put(key, JSONObject.NULL)
                is Boolean, is Int, is Long, is Float, is Double -> root.put(key, rawValue)
                else -> {
                    val text = rawValue.toString()
                    // Other values are converted with toString. Token fields are reduced to at
                    // most 64 token characters, and everything else is cut to MAX_STRING_CHARS.
                    val safe = if (key in TOKEN_VALUE_FIELDS) normalizeToken(text) else text.take(MAX_STRING_CHARS)
                    root.put(key, safe)
                }
            }
        }
        return root.toString()
    }

    fun maybeReport(
        level: LogLevel,
        tag: String,
        message: String,
        throwable: Throwable?,
    ) {
        // Gating, truncation and metadata run on the caller's thread. Category, IP, network
        // snapshot and JSON assembly are deferred to the worker.
        val cfg = config
        if (cfg == null || !isUploadAllowed(cfg)) return
        if (isSelfTelemetryTag(tag)) return
        if (!shouldCapture(level, tag, message, throwable)) return
        if (!allowByRateLimit()) return

        val safeMessage = message.take(MAX_MESSAGE_CHARS)
        // The full stack, including causes, is rendered first and then cut to MAX_STACK_CHARS.
        val safeStack = throwable?.stackTraceToStringCompat()?.take(MAX_STACK_CHARS)
        val metadata = errorMetadata(level, tag, message, throwable)

        executeAsync {
            val ip = cachedIp ?: lookupPublicIp(cfg).also { cachedIp = it }
            // Selection is by enum ordinal, so reordering LogLevel changes which levels carry a
            // network snapshot.
            val snap = if (level.ordinal >= LogLevel.WARN.ordinal) networkSnapshot() else null
            val obj =
                JSONObject()
                    .put("user_id", userIdFingerprint(cfg.userId))
                    .put("device_id", cfg.deviceId ?: "unknown")
                    .put("client_id_hash", clientIdHash)
                    .put("timestamp", System.currentTimeMillis() / 1000L)
                    .put("sdk", "android-sdk")
                    .put("schema", "v2")
                    .put("level", level.name.lowercase(Locale.US))
                    .put("category", classify(tag, message, throwable))
                    .put("tag", tag)
                    .put("message", safeMessage)
            withErrorMetadata(obj, metadata)
            if (safeStack != null) obj.put("stack", safeStack)
            if (snap != null) obj.put("network_snapshot", snap)
            postEncrypted(cfg, ip, obj.toString())
        }
    }

    /**
     * Falls back to the throwable's toString if printing the stack throws.
     */
    private fun Throwable.stackTraceToStringCompat(): String =
        try {
            val writer = StringWriter()
            printStackTrace(PrintWriter(writer))
            writer.toString()
        } catch (_: Throwable) {
            toString()
        }

    private fun shouldCapture(
        level: LogLevel,
        tag: String,
        message: String,
        throwable: Throwable?,
    ): Boolean {
        when (level) {
            // DEBUG, VERBOSE and NONE are never uploaded, regardless of message content.
            // WARN and above, and anything with a throwable, are always captured; INFO only
            // when it matches one of the failure keywords below.
            LogLevel.VERBOSE, LogLevel.DEBUG, LogLevel.NONE -> return false
            else -> Unit
        }
        // This relies on LogLevel ordinals: any level declared at or after WARN passes
        // unconditionally.
        if (level.ordinal >= LogLevel.WARN.ordinal) return true
        if (throwable != null) return true
        // Keywords are substring matches on the lowercased tag and message, so they also hit
        // inside longer words.
        val merged = "$tag $message".lowercase(Locale.US)
        return merged.contains(Hf8d9d0c8._se_v1("").intern()) ||
            merged.contains(Hf8d9d0c8._se_v1("").intern()) ||
            merged.contains(Hf8d9d0c8._se_v1("").intern()) ||
            merged.contains(Hf8d9d0c8._se_v1("").intern()) ||
            merged.contains(Hf8d9d0c8._se_v1("").intern()) ||
            merged.contains(Hf8d9d0c8._se_v1("").intern()) ||
            merged.contains(Hf8d9d0c8._se_v1("").intern()) ||
            merged.contains(Hf8d9d0c8._se_v1("").intern()) ||
            merged.contains(Hf8d9d0c8._se_v1("").intern()) ||
            merged.contains(Hf8d9d0c8._se_v1("").intern()) ||
            merged.contains(Hf8d9d0c8._se_v1("").intern()) ||
            merged.contains(Hf8d9d0c8._se_v1("").intern()) ||
            merged.contains(Hf8d9d0c8._se_v1("").intern()) ||
            merged.contains(Hf8d9d0c8._se_v1("").intern()) ||
            merged.contains(Hf8d9d0c8._se_v1("").intern()) ||
            merged.contains(Hf8d9d0c8._se_v1("").intern()) ||
            merged.contains(Hf8d9d0c8._se_v1("").intern()) ||
            merged.contains(Hf8d9d0c8._se_v1("").intern()) ||
            merged.contains(Hf8d9d0c8._se_v1("").intern()) ||
            merged.contains(Hf8d9d0c8._se_v1("").intern()) ||
            merged.contains(Hf8d9d0c8._se_v1("").intern()) ||
            merged.contains(Hf8d9d0c8._se_v1("").intern()) ||
            merged.contains(Hf8d9d0c8._se_v1("").intern()) ||
            merged.contains(Hf8d9d0c8._se_v1("").intern()) ||
            merged.contains(Hf8d9d0c8._se_v1("").intern()) ||
            merged.contains(Hf8d9d0c8._se_v1("").intern())
    }

    internal fun shouldCaptureForTest(
        level: LogLevel,
        tag: String,
        message: String,
        throwable: Throwable?,
    ): Boolean = shouldCapture(level, tag, message, throwable)

    // ── Error metadata classification ───────────────────────────────────────

    private fun classify(
        tag: String,
        message: String,
        throwable: Throwable?,
    ): String {
        // The exception class name is included, so a keyword can match the type alone. The first
        // matching group wins, so reordering the groups changes results.
        val blob =
            "$tag $message ${throwable?.javaClass?.name.orEmpty()} ${throwable?.message.orEmpty()}".lowercase(Locale.US)
        val defaultCategory = Hf8d9d0c8._se_v1("").intern()
        return when {
            blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) -> Hf8d9d0c8._se_v1("").intern()
            blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) -> Hf8d9d0c8._se_v1("").intern()
            // This group maps to the default category on purpose. Its keywords stop matching text
            // from reaching the later groups.
            blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) -> defaultCategory
            blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) -> Hf8d9d0c8._se_v1("").intern()
            blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) -> Hf8d9d0c8._se_v1("").intern()
            blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) -> Hf8d9d0c8._se_v1("").intern()
            else -> defaultCategory
        }
    }

    internal fun errorMetadata(
        level: LogLevel,
        tag: String,
        message: String,
        throwable: Throwable?,
    ): SecureLogErrorMetadata {
        // Precedence is an explicit raw code in the text, then a WelteZaException in the cause
        // chain, then keyword inference.
        extractRawErrorCode(tag, message, throwable)?.let { return metadataFromRawCode(it) }
        findWelteZaException(throwable)?.let { return knownErrorMetadata(it.errorCode) }
        return knownErrorMetadata(inferErrorCode(level, tag, message, throwable))
    }

    private fun metadataFromRawCode(rawCode: String): SecureLogErrorMetadata {
        val known = WelteZaErrorCode.fromRawCode(rawCode)
        // A raw code that WelteZaErrorCode does not recognize keeps its raw value with known =
        // false. A raw code equal to UNKNOWN's own code maps to the known UNKNOWN entry.
        return if (known == WelteZaErrorCode.UNKNOWN && rawCode != WelteZaErrorCode.UNKNOWN.code) {
            SecureLogErrorMetadata(
                code = rawCode,
                name = Hf8d9d0c8._se_v1("").intern(),
                category = WelteZaErrorCode.Category.UNKNOWN.name,
                reason = Hf8d9d0c8._se_v1("").intern() + rawCode,
                userMessage = WelteZaErrorCode.UNKNOWN.userMessage,
                known = false,
            )
        } else {
            knownErrorMetadata(known)
        }
    }

    private fun knownErrorMetadata(code: WelteZaErrorCode): SecureLogErrorMetadata =
        SecureLogErrorMetadata(
            code = code.code,
            name = code.name,
            category = code.category.name,
            reason = code.slug,
            userMessage = code.userMessage,
            known = true,
        )

    private fun findWelteZaException(throwable: Throwable?): WelteZaException? {
        // Walks from the throwable through each cause and returns the outermost WelteZaException
        // found.
        var current = throwable
        while (current != null) {
            if (current is WelteZaException) return current
            current = current.cause
        }
        return null
    }

    private fun extractRawErrorCode(
        tag: String,
        message: String,
        throwable: Throwable?,
    ): String? {
        // Unlike classify and inferErrorCode, this text leaves out the exception class name and
        // keeps the original case.
        val blob = "$tag $message ${throwable?.message.orEmpty()}"
        return rawErrorCodeRegex.find(blob)?.value
    }

    private fun inferErrorCode(
        level: LogLevel,
        tag: String,
        message: String,
        throwable: Throwable?,
    ): WelteZaErrorCode {
        val blob = "$tag $message ${throwable?.javaClass?.name.orEmpty()} ${throwable?.message.orEmpty()}".lowercase(Locale.US)
        // The first match wins. With no keyword match, WARN and ERROR become UNKNOWN and every
        // other level becomes OK, even when a throwable is present.
        return when {
            blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) -> WelteZaErrorCode.WS_EMPTY_PAYLOAD_REJECTED
            blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) -> WelteZaErrorCode.WS_STALE_VERSION_REJECTED
            blob.contains(Hf8d9d0c8._se_v1("").intern()) -> WelteZaErrorCode.MISSING_SDK_KEY
            blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) -> WelteZaErrorCode.INVALID_SIGNATURE
            // One keyword matches on its own. Otherwise INVALID_CONFIG needs the second keyword
            // together with either of the last two.
            blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                (
                    blob.contains(Hf8d9d0c8._se_v1("").intern()) &&
                        (
                            blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                                blob.contains(Hf8d9d0c8._se_v1("").intern())
                        )
                ) -> WelteZaErrorCode.INVALID_CONFIG
            blob.contains(Hf8d9d0c8._se_v1("").intern()) -> WelteZaErrorCode.DECRYPTION_FAILED
            blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) -> WelteZaErrorCode.SIGNING_FAILED
            blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) -> WelteZaErrorCode.NO_NODES_AVAILABLE
            blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) -> WelteZaErrorCode.ALL_NODES_FAILED
            blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) -> WelteZaErrorCode.NODE_RESOLVE_FAILED
            blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) -> WelteZaErrorCode.CONNECTION_FAILED
            blob.contains(Hf8d9d0c8._se_v1("").intern()) -> WelteZaErrorCode.CONNECTION_TIMEOUT
            blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) -> WelteZaErrorCode.TIMEOUT
            blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) -> WelteZaErrorCode.RECEIVE_FAILED
            blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) -> WelteZaErrorCode.SEND_FAILED
            blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) -> WelteZaErrorCode.NOT_CONNECTED
            blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) ||
                blob.contains(Hf8d9d0c8._se_v1("").intern()) -> WelteZaErrorCode.NETWORK_UNAVAILABLE
            level == LogLevel.WARN || level == LogLevel.ERROR -> WelteZaErrorCode.UNKNOWN
            else -> WelteZaErrorCode.OK
        }
    }

    private fun withErrorMetadata(
        json: JSONObject,
        metadata: SecureLogErrorMetadata,
    ): JSONObject =
        json
            .put(Hf8d9d0c8._se_v1("").intern(), metadata.code)
            .put(Hf8d9d0c8._se_v1("").intern(), metadata.name)
            .put(Hf8d9d0c8._se_v1("").intern(), metadata.category)
            .put(Hf8d9d0c8._se_v1("").intern(), metadata.reason)
            .put(Hf8d9d0c8._se_v1("").intern(), metadata.userMessage)
            .put(Hf8d9d0c8._se_v1("").intern(), metadata.known)

    // ── Network snapshot & device info ──────────────────────────────────────

    private fun networkSnapshot(): JSONObject {
        // Device model and SDK level are always present. The connectivity flags need appContext,
        // and a failure partway through returns whatever was already put.
        val snapshot = JSONObject()
        try {
            snapshot.apply {
                put(Hf8d9d0c8._se_v1("").intern(), "${Build.MANUFACTURER} ${Build.MODEL}".trim())
                put(Hf8d9d0c8._se_v1("").intern(), Build.VERSION.SDK_INT)
                // With no context, the apply block exits early and the snapshot holds only the
                // device fields.
                val ctx = appContext ?: return@apply
                val cm = ctx.getSystemService(Hf8d9d0c8._se_v1("").intern()) as? ConnectivityManager
                val net = cm?.activeNetwork
                // With no active network or capabilities, caps is null and each transport flag is
                // recorded as false.
                val caps = net?.let { cm?.getNetworkCapabilities(it) }
                put(Hf8d9d0c8._se_v1("").intern(), caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true)
                put(Hf8d9d0c8._se_v1("").intern(), caps?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true)
                put(Hf8d9d0c8._se_v1("").intern(), caps?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    put(
                        Hf8d9d0c8._se_v1("").intern(),
                        caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true,
                    )
                }
            }
        } catch (_: Throwable) {
        }
        return snapshot
    }

    // ── Encrypted POST ──────────────────────────────────────────────────────

    private fun isUploadAllowed(cfg: SecureLogReporterConfig): Boolean {
        // Every condition must hold. Missing pins are acceptable only when allowUnpinned is set.
        if (!cfg.enabled) return false
        if (reportUrls(cfg).isEmpty()) return false
        if (cfg.userId.isBlank()) return false
        if (cfg.aesKeyB64.isNullOrBlank()) return false
        if (cfg.hmacKeyB64.isNullOrBlank()) return false
        if (cfg.pinnedSpkiHex.isNullOrEmpty() && !cfg.allowUnpinned) return false
        return true
    }

    internal fun isUploadAllowedForTest(cfg: SecureLogReporterConfig): Boolean = isUploadAllowed(cfg)

    private fun postEncrypted(
        cfg: SecureLogReporterConfig,
        ip: String?,
        logText: String,
    ) {
        // Rechecked on the worker because the configuration may have changed between enqueue and
        // upload.
        if (!isUploadAllowed(cfg)) return
        // A new 12-byte nonce per upload. A test supplier wins only when it returns non-null.
        val nonce = getNonceSupplierForTest()?.invoke() ?: ByteArray(12).also { random.nextBytes(it) }
        val wrapper =
            runCatching {
                // A Base64 decoding failure or an envelope failure drops the record silently.
                SecureLogEnvelope.buildJson(
                    userId = cfg.userId,
                    clientIp = ip,
                    logText = logText,
                    aesKey = Base64.getDecoder().decode(cfg.aesKeyB64),
                    hmacKey = Base64.getDecoder().decode(cfg.hmacKeyB64),
                    nonce = nonce,
                )
            }.getOrNull() ?: return
        val bytes = wrapper.toByteArray(Charsets.UTF_8)
        val pins = cfg.pinnedSpkiHex ?: emptyList()
        // URLs are tried in order. A URL without the required scheme is skipped with a diag, and a
        // false result or an exception moves on. The first success stops, and if every URL fails
        // the record is dropped.
        for (url in reportUrls(cfg)) {
            if (!url.lowercase(Locale.US).startsWith(Hf8d9d0c8._se_v1("").intern())) {
                diag(Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern())
                continue
            }
            val posted = runCatching { transport().post(url, bytes, pins) }.getOrNull() ?: false
            if (posted) return
        }
    }

    private fun reportUrls(cfg: SecureLogReporterConfig): List<String> {
        // Example: urls [" a ", "b"] with url "a" gives ["a", "b"]. The list entries come first,
        // and distinct keeps the first occurrence.
        return (cfg.urls + listOf(cfg.url))
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
    }

    internal fun reportUrlsForTest(cfg: SecureLogReporterConfig): List<String> = reportUrls(cfg)

    private fun mergeWithEncryptedCache(
        context: Context?,
        cfg: SecureLogReporterConfig?,
    ): SecureLogReporterConfig? {
        cfg ?: return null
        val urls = reportUrls(cfg)
        // A complete configuration overwrites the cache and is used unchanged.
        if (urls.isNotEmpty() && !cfg.aesKeyB64.isNullOrBlank() && !cfg.hmacKeyB64.isNullOrBlank()) {
            saveEncryptedConfig(context, urls, cfg.aesKeyB64, cfg.hmacKeyB64, cfg.ipLookupUrl)
            return cfg
        }
        val cached = loadEncryptedConfig(context) ?: return cfg
        // url is blanked because urls already contains it. Only a null key falls back to the
        // cache, so a blank key is kept. A blank lookup URL is taken from the cache.
        return cfg.copy(
            url = "",
            urls = urls.ifEmpty { cached.urls },
            aesKeyB64 = cfg.aesKeyB64 ?: cached.aesKeyB64,
            hmacKeyB64 = cfg.hmacKeyB64 ?: cached.hmacKeyB64,
            ipLookupUrl = cfg.ipLookupUrl.ifBlank { cached.ipLookupUrl },
        )
    }

    private fun saveEncryptedConfig(
        context: Context?,
        urls: List<String>,
        aesKeyB64: String?,
        hmacKeyB64: String?,
        ipLookupUrl: String,
    ) {
        // Requires a context and API 23 or later for Keystore-backed keys. Any failure is
        // swallowed and only the caching is lost.
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        if (urls.isEmpty() || aesKeyB64.isNullOrBlank() || hmacKeyB64.isNullOrBlank()) return
        runCatching {
            val json =
                JSONObject()
                    .put(Hf8d9d0c8._se_v1("").intern(), JSONArray().apply { urls.forEach { put(it) } })
                    .put(Hf8d9d0c8._se_v1("").intern(), aesKeyB64)
                    .put(Hf8d9d0c8._se_v1("").intern(), hmacKeyB64)
                    .put(Hf8d9d0c8._se_v1("").intern(), ipLookupUrl)
                    .toString()
            val cipher = Cipher.getInstance(Hf8d9d0c8._se_v1("").intern())
            // No IV is supplied because the key requires randomized encryption. The cipher
            // generates one, and it is stored next to the ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, getOrCreateStoreKey())
            val encrypted = cipher.doFinal(json.toByteArray(Charsets.UTF_8))
            // apply writes asynchronously, so the cache may not be on disk when configure returns.
            context.getSharedPreferences(Hf8d9d0c8._se_v1("").intern(), Context.MODE_PRIVATE)
                .edit()
                .putString(Hf8d9d0c8._se_v1("").intern(), Base64.getEncoder().encodeToString(cipher.iv))
                .putString(Hf8d9d0c8._se_v1("").intern(), Base64.getEncoder().encodeToString(encrypted))
                .apply()
        }
    }

    private fun loadEncryptedConfig(context: Context?): CachedSecureLogConfig? {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return null
        return runCatching {
            val prefs = context.getSharedPreferences(Hf8d9d0c8._se_v1("").intern(), Context.MODE_PRIVATE)
            // This return null leaves loadEncryptedConfig when either stored entry is missing.
            val iv = Base64.getDecoder().decode(prefs.getString(Hf8d9d0c8._se_v1("").intern(), null) ?: return null)
            val encrypted = Base64.getDecoder().decode(prefs.getString(Hf8d9d0c8._se_v1("").intern(), null) ?: return null)
            val cipher = Cipher.getInstance(Hf8d9d0c8._se_v1("").intern())
            // The 128-bit tag length must match the one used when the entry was written. A
            // tampered or mismatched entry throws and yields null.
            cipher.init(Cipher.DECRYPT_MODE, getOrCreateStoreKey(), GCMParameterSpec(128, iv))
            val json = JSONObject(String(cipher.doFinal(encrypted), Charsets.UTF_8))
            val urlArray = json.optJSONArray(Hf8d9d0c8._se_v1("").intern()) ?: JSONArray()
            val urls = mutableListOf<String>()
            for (index in 0 until urlArray.length()) {
                val url = urlArray.optString(index)
                if (url.isNotBlank()) urls += url
            }
            val aesKeyB64 = json.optString(Hf8d9d0c8._se_v1("").intern())
            val hmacKeyB64 = json.optString(Hf8d9d0c8._se_v1("").intern())
            // A cache with no URLs or a blank key is treated as absent.
            if (urls.isEmpty() || aesKeyB64.isBlank() || hmacKeyB64.isBlank()) return null
            CachedSecureLogConfig(urls, aesKeyB64, hmacKeyB64, json.optString(Hf8d9d0c8._se_v1("").intern()))
        }.getOrNull()
    }

    /**
     * The existing key under the alias is reused. Otherwise a new one is generated with encrypt
     * and decrypt purposes only.
     */
    private fun getOrCreateStoreKey(): SecretKey {
        val keyStoreType = Hf8d9d0c8._se_v1("").intern()
        val keyStore = KeyStore.getInstance(keyStoreType).apply { load(null) }
        val alias = Hf8d9d0c8._se_v1("").intern()
        (keyStore.getKey(alias, null) as? SecretKey)?.let { return it }
        val generator = KeyGenerator.getInstance(Hf8d9d0c8._se_v1("").intern(), keyStoreType)
        generator.init(
            KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
            )
                .setBlockModes(Hf8d9d0c8._se_v1("").intern())
                .setEncryptionPaddings(Hf8d9d0c8._se_v1("").intern())
                .setRandomizedEncryptionRequired(true)
                .build(),
        )
        return generator.generateKey()
    }

    /**
     * Writes the value big-endian in four bytes, so 300 becomes 00 00 01 2C.
     */
    private fun writeU32(
        out: ByteArrayOutputStream,
        value: Int,
    ) {
        out.write((value ushr 24) and 0xff)
        out.write((value ushr 16) and 0xff)
        out.write((value ushr 8) and 0xff)
        out.write(value and 0xff)
    }

    /**
     * The test sink is called first. The message then goes to SlsTelemetryLog as a warning when
     * the level matches, otherwise as info, and logging failures are swallowed.
     */
    private fun diag(
        level: String,
        message: String,
    ) {
        getDiagSinkForTest()?.invoke(level, message)
        runCatching {
            if (level == Hf8d9d0c8._se_v1("").intern()) {
                SlsTelemetryLog.w(Hf8d9d0c8._se_v1("").intern(), message)
            } else {
                SlsTelemetryLog.i(Hf8d9d0c8._se_v1("").intern(), message)
            }
        }
    }

    /**
     * Initialized with the object, so the limiter exists before configure or any report call can
     * reach it.
     */
    private val samplingLimiter = SamplingRateLimiter(MAX_REPORTS_PER_MINUTE, 60_000L, OVERFLOW_SAMPLE_EVERY_NTH)

    /** Drops excess reports during log storms. */
    private fun allowByRateLimit(): Boolean = samplingLimiter.allow(System.currentTimeMillis())

    /** Lowercases and keeps only [a-z0-9_], capped at 64 characters. */
    private fun normalizeToken(value: String): String {
        val out = StringBuilder()
        for (c in value.lowercase(Locale.US)) {
            if ((c in 'a'..'z') || (c in '0'..'9') || c == '_') {
                out.append(c)
            }
            if (out.length >= 64) break
        }
        return out.toString()
    }

    /**
     * Read under the monitor so tests see the count as last written by acquire or release.
     */
    @Synchronized
    internal fun ownerCountForTest(): Int = ownerCount

    @Volatile
    private var transportOverrideField: SecureLogTransport? = null

    /** Test-only transport; null unless test seams are enabled. */
    internal fun getTransportOverrideForTest(): SecureLogTransport? =
        if (isTestSeamEnabled()) transportOverrideField else null

    /** Installs a transport override; ignored unless test seams are enabled. */
    internal fun setTransportOverrideForTest(value: SecureLogTransport?) {
        if (isTestSeamEnabled()) transportOverrideField = value
    }

    /** Deterministic nonce supplier for tests; ignored unless test seams are enabled. */
    @Volatile
    private var nonceSupplierField: (() -> ByteArray?)? = null

    /**
     * A supplier that returns null falls back to SecureRandom in postEncrypted.
     */
    internal fun getNonceSupplierForTest(): (() -> ByteArray?)? =
        if (isTestSeamEnabled()) nonceSupplierField else null

    internal fun setNonceSupplierForTest(value: (() -> ByteArray?)?) {
        if (isTestSeamEnabled()) nonceSupplierField = value
    }

    /**
     * The override is returned only while test seams are enabled, so a leftover override has no
     * effect once they are turned off.
     */
    private fun transport(): SecureLogTransport =
        getTransportOverrideForTest() ?: defaultTransport
}
