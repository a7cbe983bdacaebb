/*
 * Buffers telemetry JSON payloads in a bounded in-memory deque, optionally mirrored to a
 * PersistentTelemetryQueue, and feeds them to a Producer once a credential has been applied.
 * configure and shutdown bump configurationGeneration and reset state under lock. Every background
 * refresh, rotation or producer swap carries the generation and config it started with and is
 * dropped when either has changed. Refreshes run through dispatch on one daemon thread: fetch a
 * credential, then either rotate the token on the current producer or build a new one, then drain
 * pending entries whose fingerprint matches. lock guards configuration state, pendingLock the
 * deque, drainLock the drain loop, and vendorLock serializes every Producer and factory call;
 * destroy runs outside lock.
 */
package io.welteza.sdk.log

import apkmanager.stringen.v1.Hf8d9d0c8
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.URI
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.ArrayDeque
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONException
import org.json.JSONObject

/**
 * 遥测日志上报：把端侧遥测经 SLS [Producer] 上报。
 *
 * 凭证在后台线程拉取 / 刷新；producer 未就绪时遥测先进入内存 pending 队列（可选磁盘持久化），
 * 就绪后由 [drainPendingTo] 按配置指纹依次 `add()`。
 */
internal object SlsLogSink {
    const val TAG = ""
    /**
     * A refresh becomes due once now >= expiryMillis - 300000, so a credential expiring at T is
     * refreshed from T - 300000 on.
     */
    private const val REFRESH_LEAD_MS = 5 * 60 * 1000L
    private const val DEFAULT_ENVIRONMENT = ""
    /**
     * 2 * 1024 * 1024 = 2097152 bytes, passed to PersistentTelemetryQueue as maxBytes.
     */
    private const val MAX_PERSISTENT_BYTES = 2 * 1024 * 1024
    private const val MAX_PERSISTENT_PAYLOADS = 512
    private const val PERSISTENT_FILE_NAME = ""
    private const val EVENT_ID_KEY = ""
    /**
     * send evicts from the front before adding, so a 513th send drops the oldest entry.
     * restorePersistedPending trims back to this size after merging.
     */
    private const val MAX_PENDING_PAYLOADS = 512
    /**
     * Base of the exponential backoff in scheduleRetryLocked. Failures 1 to 6 wait 5000, 10000,
     * 20000, 40000, 80000 and 160000 ms.
     */
    private const val BACKOFF_BASE_MS = 5 * 1000L
    /**
     * From the 7th failure on, 5000 shl 6 = 320000 exceeds this cap, so the wait stays at 300000
     * ms.
     */
    private const val BACKOFF_MAX_MS = 5 * 60 * 1000L
    private const val ALLOWED_ENDPOINT_HOST_SUFFIX = ""

    /**
     * Data-class equality over all five fields is what isCurrentConfigLocked compares. fingerprint
     * is derived from the other four by configFingerprint.
     */
    internal data class CredentialConfig(
        val credentialUrl: String,
        val sdkKey: String,
        val hmacSecret: String,
        val environment: String,
        val fingerprint: String,
    )

    /**
     * Keeps the queue the entry was written to, or null. Acknowledge and eviction then reach that
     * queue even after configure has replaced persistentQueue.
     */
    private data class BufferedDelivery(
        val entry: PersistentTelemetryQueue.Entry,
        val storage: PersistentTelemetryQueue?,
    )

    /**
     * Snapshot of generation, fingerprint and producer. drainPendingTo re-checks it on every step
     * and stops as soon as any part stops matching.
     */
    private data class ReadySession(
        val generation: Long,
        val fingerprint: String,
        val producer: Producer,
    )

    /**
     * expirationMillis is compared directly with System.currentTimeMillis() when deciding whether
     * to refresh.
     */
    data class SlsCredential(
        val accessKeyId: String,
        val accessKeySecret: String,
        val securityToken: String,
        val expirationMillis: Long,
        val region: String,
        val endpoint: String,
        val project: String,
        val logstore: String,
    )

    /**
     * Called on the dispatch thread by performRefresh. Any Throwable, not only the declared ones,
     * leads to scheduleRetryLocked.
     */
    interface CredentialFetcher {
        @Throws(IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class, JSONException::class)
        fun fetch(credentialUrl: String, sdkKey: String, hmacSecret: String, environment: String): SlsCredential
    }

    /**
     * Every call on a Producer in this object is made while holding vendorLock.
     */
    interface Producer {
        fun resetSecurityToken(accessKeyId: String, accessKeySecret: String, securityToken: String)
        fun add(contents: Map<String, String>)
        fun destroy()
    }

    /**
     * A null result and a thrown exception are both treated as a failed attempt and scheduled for
     * retry.
     */
    interface ProducerFactory {
        fun create(
            endpoint: String,
            project: String,
            logstore: String,
            accessKeyId: String,
            accessKeySecret: String,
            securityToken: String,
        ): Producer?
    }

    // 测试接缝：null ⇒ 生产用 backgroundExecutor。
    @Volatile private var asyncRunnerField: ((() -> Unit) -> Unit)? = null
    // 测试接缝：null ⇒ DefaultProducerFactory。
    @Volatile private var factoryOverrideField: ProducerFactory? = null
    // 测试接缝：null ⇒ defaultFetcher。
    @Volatile private var fetcherOverrideField: CredentialFetcher? = null

    /**
     * Guards config, enabled, producer, configurationGeneration, endpoint fields, backoff fields
     * and refreshGenerationInFlight.
     */
    private val lock = Any()
    /**
     * Serializes factory.create, resetSecurityToken, add and destroy, so no two calls reach
     * producer code at once.
     */
    private val vendorLock = Any()
    /**
     * One worker thread, so dispatched refreshes run one after another. Because it is a daemon
     * thread, it does not keep the JVM alive.
     */
    private val backgroundExecutor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, Hf8d9d0c8._se_v1("")).apply { isDaemon = true }
        }
    }
    private val defaultFetcher: CredentialFetcher by lazy { SlsLogSinkDefaultFetcher }

    /**
     * Replaced only under lock. Replaced instances are destroyed after the lock is released.
     */
    @Volatile private var producer: Producer? = null
    @Volatile private var enabled = false
    @Volatile private var expiryMillis = 0L
    /**
     * Incremented by configure, shutdown and forgetProcessMemoryForTest. Async work compares its
     * captured value with this one to detect staleness.
     */
    @Volatile private var configurationGeneration = 0L
    @Volatile private var config: CredentialConfig? = null
    @Volatile private var persistentQueue: PersistentTelemetryQueue? = null // 初始化无队列，由 configure() 注入
    /**
     * Lets configure reuse the open queue when the computed file path is unchanged.
     */
    private var persistentQueuePath: String? = null
    private var currentEndpoint: String? = null
    private var currentProject: String? = null
    private var currentLogstore: String? = null
    private var failureCount = 0
    @Volatile private var nextRetryAtMs = 0L
    /**
     * Holds the generation whose refresh is queued or running. At most one refresh per generation
     * is outstanding.
     */
    private var refreshGenerationInFlight: Long? = null

    private val pendingLock = Any()
    /**
     * FIFO across all fingerprints. Entries whose fingerprint matches no session stay here until
     * evicted or cleared.
     */
    private val pendingPayloads = ArrayDeque<BufferedDelivery>()
    private val drainLock = Any()
    /**
     * drainLock is held for the whole loop, so other threads wait at synchronized. The flag only
     * stops a nested call on the same thread, because JVM monitors are reentrant.
     */
    private var drainActive = false
    // 测试门控：null ⇒ 测试接缝关闭。
    @Volatile private var debugBuildOverrideForTest: Boolean? = null

    /**
     * enable=false ⇒ 不启用；凭证缺失或 credentialUrl 不合法 ⇒ 不启用。
     *
     * 旧 producer 的销毁在 lock 之外进行；凭证拉取在后台线程。
     */
    @JvmOverloads
    fun configure(
        enable: Boolean,
        credentialUrl: String?,
        sdkKey: String?,
        hmacSecret: String?,
        environment: String?,
        persistentDir: File? = null,
    ) {
        // Captured under lock so the old producer can be destroyed after the lock is released.
        val previous: Producer?
        var current: CredentialConfig? = null
        var generation = 0L
        synchronized(lock) {
            // Bumped before anything else, so an in-flight refresh for the earlier config fails
            // isCurrentConfigLocked and discards its result.
            configurationGeneration += 1
            previous = producer
            producer = null
            // Leaves the sink disabled; any rejected input below keeps it that way and makes send
            // return false. Pending entries and persistentQueue are not touched here.
            resetStateLocked()
            // credentialUrl, sdkKey and hmacSecret must all be non-blank. environment may be
            // missing and falls back to a default.
            if (enable && !credentialUrl.isNullOrBlank() && !sdkKey.isNullOrBlank() && !hmacSecret.isNullOrBlank()) {
                val url = credentialUrl.trim()
                val env = environment?.trim()?.takeIf { it.isNotEmpty() } ?: Hf8d9d0c8._se_v1("")
                // A rejected URL leaves enabled false and config null.
                if (!SlsCredentialProtocol.isAllowedCredentialUrl(url)) {
                    SlsTelemetryLog.w(Hf8d9d0c8._se_v1(""), Hf8d9d0c8._se_v1(""))
                } else {
                    val created = CredentialConfig(
                        credentialUrl = url,
                        sdkKey = sdkKey.trim(),
                        hmacSecret = hmacSecret.trim(),
                        environment = env,
                        fingerprint = configFingerprint(url, sdkKey.trim(), hmacSecret.trim(), env),
                    )
                    config = created
                    current = created
                    enabled = true
                    generation = configurationGeneration
                    if (persistentDir != null) {
                        try {
                            val queueFile = File(persistentDir, Hf8d9d0c8._se_v1(""))
                            val path = queueFile.absolutePath
                            // A queue is opened only when there is none yet or the path differs.
                            // The same directory keeps the existing instance and its contents.
                            if (persistentQueue == null || persistentQueuePath != path) {
                                persistentQueue = PersistentTelemetryQueue(
                                    file = queueFile,
                                    maxEntries = MAX_PERSISTENT_PAYLOADS,
                                    maxBytes = MAX_PERSISTENT_BYTES,
                                )
                                persistentQueuePath = path
                            }
                        } catch (_: Throwable) {
                            persistentQueue = null // 打开失败则降级为无持久化，不中断配置
                            persistentQueuePath = null
                        }
                    } else {
                        // Turns off persistence for new sends. Entries already pending keep their
                        // own storage reference.
                        persistentQueue = null
                        persistentQueuePath = null
                    }
                    SlsTelemetryLog.i(Hf8d9d0c8._se_v1(""), Hf8d9d0c8._se_v1(""))
                }
            }
        }
        // destroy 绝不在 synchronized(lock) 内调用。
        destroyProducer(previous)
        // Nothing more to do when the sink was not enabled.
        val active = current ?: return
        // Another configure or shutdown may have run since the lock was released, so the captured
        // config is checked again before using it.
        if (!synchronized(lock) { isCurrentConfigLocked(active, generation) }) return
        // Restored entries are queued before the first refresh, so the drain after that refresh
        // sees them.
        restorePersistedPending()
        // 配置完成后立即触发一次凭证拉取。
        maybeTriggerRefresh()
    }

    /**
     * Returns a session only when config, producer and enabled are all set, read together under
     * one lock.
     */
    private fun currentReadySession(): ReadySession? = synchronized(lock) {
        val cfg = config
        val p = producer
        if (cfg != null && p != null && enabled) {
            ReadySession(configurationGeneration, cfg.fingerprint, p)
        } else {
            null
        }
    }

    /**
     * 把一条端侧遥测放入 pending 队列（配置了持久化时同时落盘）；producer 已就绪则立即 drain。
     * 未启用、payload 不是合法 JSON 或被持久化队列拒收时返回 false。
     */
    fun send(payloadJson: String): Boolean {
        val cfgGeneration: Long
        val fingerprint: String
        val storage: PersistentTelemetryQueue?
        synchronized(lock) {
            if (!enabled || config == null) return false
            val currentConfig = config ?: return false
            cfgGeneration = configurationGeneration
            fingerprint = currentConfig.fingerprint
            storage = persistentQueue
        }
        // Invalid JSON returns false; nothing is queued or persisted.
        val prepared = preparePayload(payloadJson) ?: return false
        // The event id comes from the prepared payload; an empty string is used when the key is
        // absent.
        val eventId = prepared.optString(Hf8d9d0c8._se_v1(""), "")
        // recordId is a fresh UUID on every call, so sending the same payload twice yields two
        // separate records.
        val entry = PersistentTelemetryQueue.Entry(
            UUID.randomUUID().toString(),
            fingerprint,
            eventId,
            prepared.toString(),
        )
        val delivery = BufferedDelivery(entry, storage)
        var accepted = true
        synchronized(pendingLock) {
            // Evicted entries are acknowledged in their own storage so restorePersistedPending
            // does not bring them back.
            while (pendingPayloads.size >= MAX_PENDING_PAYLOADS) {
                val evicted = pendingPayloads.pollFirst() ?: break
                evicted.storage?.acknowledge(evicted.entry.recordId)
            }
            // Added before enqueue, so the dropped-entry loop below can remove this entry from
            // memory too if the persistent queue rejects it.
            pendingPayloads.addLast(delivery)
            // enqueue 返回被持久化队列淘汰的条目；本条若在其中即视为拒收。
            val dropped = storage?.enqueue(entry).orEmpty()
            // Every entry the persistent queue dropped is also removed from memory, keeping the
            // two in step.
            dropped.forEach {
                if (it.recordId == entry.recordId) accepted = false
                removePendingLocked(it.recordId)
            }
        }
        // A rejected entry returns false and does not trigger a refresh.
        if (!accepted) return false

        // Runs even when a producer exists, so a credential inside the refresh lead window gets
        // renewed.
        maybeTriggerRefresh()
        // 已 ready（热态）则立即把这条送进去；unready 则留 pending，由 refresh/retry 成功后 drain。
        val ready = currentReadySession()
        // Drains only if the ready session belongs to the same generation and fingerprint that
        // accepted this entry.
        if (ready != null && ready.generation == cfgGeneration && ready.fingerprint == fingerprint) {
            drainPendingTo(ready)
        }
        return true
    }

    /**
     * Parses the payload and, when the key value is missing or blank, writes a random UUID under
     * it. Any parse error returns null.
     */
    private fun preparePayload(payloadJson: String): JSONObject? {
        val key = Hf8d9d0c8._se_v1("")
        return try {
            JSONObject(payloadJson).also { payload ->
                if (payload.optString(key, "").trim().isEmpty()) {
                    payload.put(key, UUID.randomUUID().toString())
                }
            }
        } catch (_: Throwable) { null } // 损坏的 payload 直接丢弃
    }

    /**
     * Merges the persistent queue's snapshot behind in-memory entries, skipping recordIds already
     * present. Restored entries keep their stored fingerprint, so only those matching the current
     * config are drained.
     */
    private fun restorePersistedPending() {
        val storage = persistentQueue ?: return
        val entries = storage.snapshot()
        if (entries.isEmpty()) return
        synchronized(pendingLock) {
            val knownRecordIds = pendingPayloads.map { it.entry.recordId }.toHashSet()
            entries.forEach { entry ->
                if (knownRecordIds.add(entry.recordId)) {
                    pendingPayloads.addLast(BufferedDelivery(entry, storage))
                }
            }
            // Restoring can push the deque past 512. Oldest entries are dropped and acknowledged
            // in storage until it fits.
            while (pendingPayloads.size > MAX_PENDING_PAYLOADS) {
                val evicted = pendingPayloads.pollFirst() ?: break
                evicted.storage?.acknowledge(evicted.entry.recordId)
            }
        }
        // Drains at once when a producer is already ready; otherwise the next successful refresh
        // drains.
        currentReadySession()?.let { drainPendingTo(it) }
    }

    /** 销毁 producer、停止 refresh（不 flush 未发数据）。 */
    fun shutdown() {
        // Like configure with no new config. Pending entries and persistentQueue are kept.
        val previous: Producer?
        synchronized(lock) {
            configurationGeneration += 1
            previous = producer
            producer = null
            resetStateLocked()
        }
        destroyProducer(previous)
    }

    /**
     * Decides under lock whether a refresh is due, then dispatches it outside the lock.
     */
    private fun maybeTriggerRefresh() {
        var work: Pair<CredentialConfig, Long>? = null
        synchronized(lock) {
            val cfg = config ?: return@synchronized
            if (!enabled) return@synchronized
            val cfgGeneration = configurationGeneration
            if (refreshGenerationInFlight == cfgGeneration) return@synchronized
            val now = System.currentTimeMillis()
            // expiryMillis is 0 after a reset, so with a producer present the lead check is also
            // true until a credential is applied.
            val shouldRefresh = producer == null ||
                now >= expiryMillis - REFRESH_LEAD_MS
            // Skips while within the backoff window set by scheduleRetryLocked.
            if (!shouldRefresh || now < nextRetryAtMs) return@synchronized
            refreshGenerationInFlight = cfgGeneration
            work = cfg to cfgGeneration
        }
        val pending = work ?: return
        try {
            dispatch {
                try {
                    performRefresh(pending.first, pending.second)
                } finally {
                    synchronized(lock) {
                        if (refreshGenerationInFlight == pending.second) refreshGenerationInFlight = null
                    }
                }
            }
        } catch (_: Throwable) { // 调度失败：释放 in-flight 标记并按退避重试
            synchronized(lock) {
                if (refreshGenerationInFlight == pending.second) {
                    refreshGenerationInFlight = null
                    if (isCurrentConfigLocked(pending.first, pending.second)) scheduleRetryLocked()
                }
            }
        }
    }

    /**
     * Fetches with the config captured at dispatch time. Success goes to applyCredential; failure
     * goes to backoff.
     */
    private fun performRefresh(cfg: CredentialConfig, cfgGeneration: Long) {
        val credential = try {
            (fetcherOverrideForTest ?: defaultFetcher).fetch(cfg.credentialUrl, cfg.sdkKey, cfg.hmacSecret, cfg.environment)
        } catch (t: Throwable) { // 拉取失败：按指数退避重试
            SlsTelemetryLog.w(Hf8d9d0c8._se_v1(""), Hf8d9d0c8._se_v1("") + t.javaClass.simpleName)
            // A failure from a stale config does not raise the backoff of the new one.
            synchronized(lock) { if (isCurrentConfigLocked(cfg, cfgGeneration)) scheduleRetryLocked() }
            return
        }
        applyCredential(credential, cfg, cfgGeneration)
    }

    /**
     * Three outcomes: rotate the token on the existing producer, build and swap in a new producer,
     * or schedule a retry. Each lock step first checks that cfg and cfgGeneration are still
     * current.
     */
    private fun applyCredential(credential: SlsCredential, cfg: CredentialConfig, cfgGeneration: Long) {
        val endpoint = normalizeEndpoint(credential.endpoint)
        // An endpoint that normalizeEndpoint rejects counts as a failed attempt.
        if (endpoint == null) {
            synchronized(lock) {
                if (!isCurrentConfigLocked(cfg, cfgGeneration)) return
                SlsTelemetryLog.w(Hf8d9d0c8._se_v1(""), Hf8d9d0c8._se_v1(""))
                scheduleRetryLocked()
            }
            return
        }

        val currentForReset = synchronized(lock) {
            if (!isCurrentConfigLocked(cfg, cfgGeneration)) return
            // Rotation in place applies only when a producer exists and the endpoint, project and
            // logstore all match the ones it was built with.
            val stable = producer != null &&
                endpoint == currentEndpoint &&
                credential.project == currentProject &&
                credential.logstore == currentLogstore
            producer to stable
        }

        if (currentForReset.second) {
            val keepProducer = currentForReset.first ?: return
            var rotated = false
            try {
                synchronized(vendorLock) {
                    keepProducer.resetSecurityToken(credential.accessKeyId, credential.accessKeySecret, credential.securityToken)
                }
                rotated = true
            } catch (t: Throwable) {
                SlsTelemetryLog.w(
                    Hf8d9d0c8._se_v1(""),
                    Hf8d9d0c8._se_v1("") + t.javaClass.simpleName + Hf8d9d0c8._se_v1(""),
                )
            }
            if (rotated) {
                var availableSession: ReadySession? = null
                synchronized(lock) {
                    // Another refresh may have replaced the producer meanwhile. In that case this
                    // result is abandoned.
                    if (!isCurrentConfigLocked(cfg, cfgGeneration) || producer !== keepProducer) return
                    // For example, a new expiration of T + 3600000 makes the next refresh due from
                    // T + 3300000.
                    expiryMillis = credential.expirationMillis
                    failureCount = 0
                    nextRetryAtMs = 0L
                    availableSession = ReadySession(cfgGeneration, cfg.fingerprint, keepProducer)
                }
                availableSession?.let { drainPendingTo(it) }
                return
            }
        }

        // Built without holding lock, so other lock users are not blocked by producer
        // construction.
        val newProducer = createProducer(endpoint, credential)
        if (newProducer == null) {
            synchronized(lock) {
                // Retries only if the producer is still the one seen above; otherwise another path
                // has already installed one.
                if (isCurrentConfigLocked(cfg, cfgGeneration) && producer === currentForReset.first) {
                    scheduleRetryLocked()
                }
            }
            return
        }

        var oldProducer: Producer? = null
        var acceptedSession: ReadySession? = null
        synchronized(lock) {
            // Swaps only if the producer is still the instance read before creation, so two
            // concurrent refreshes cannot both install.
            if (isCurrentConfigLocked(cfg, cfgGeneration) && producer === currentForReset.first) {
                oldProducer = producer
                producer = newProducer
                currentEndpoint = endpoint
                currentProject = credential.project
                currentLogstore = credential.logstore
                expiryMillis = credential.expirationMillis
                failureCount = 0
                nextRetryAtMs = 0L
                acceptedSession = ReadySession(cfgGeneration, cfg.fingerprint, newProducer)
            }
        }
        val availableSession = acceptedSession
        // This refresh lost the race or the config changed, so the unused producer is destroyed.
        if (availableSession == null) {
            destroyProducer(newProducer)
            return
        }
        // The replaced producer is destroyed outside lock, then pending entries go to the new one.
        if (oldProducer !== newProducer) destroyProducer(oldProducer)
        drainPendingTo(availableSession)
    }

    /**
     * Any exception from the factory is logged by class name and turned into null.
     */
    private fun createProducer(endpoint: String, credential: SlsCredential): Producer? {
        val factory = factoryOverrideForTest ?: DefaultProducerFactory
        return try {
            synchronized(vendorLock) {
                factory.create(
                    endpoint,
                    credential.project,
                    credential.logstore,
                    credential.accessKeyId,
                    credential.accessKeySecret,
                    credential.securityToken,
                )
            }
        } catch (t: Throwable) {
            SlsTelemetryLog.w(Hf8d9d0c8._se_v1(""), Hf8d9d0c8._se_v1("") + t.javaClass.simpleName)
            null
        }
    }

    /**
     * Exceptions from destroy are swallowed, so callers always continue.
     */
    private fun destroyProducer(current: Producer?) {
        if (current == null) return
        try { synchronized(vendorLock) { current.destroy() } } catch (_: Throwable) {} // producer destroy 失败忽略
    }

    /**
     * Runs tasks through the test runner when one is set; otherwise queues them on
     * backgroundExecutor.
     */
    private fun dispatch(task: () -> Unit) {
        val runner = asyncRunnerForTest
        if (runner != null) {
            runner.invoke(task)
            return
        }
        backgroundExecutor.execute { task() }
    }

    /**
     * Sends matching pending entries one at a time, oldest first, until none match, an add fails
     * or the session stops being current.
     */
    private fun drainPendingTo(session: ReadySession) {
        synchronized(drainLock) {
            if (drainActive) return
            drainActive = true
            try {
                while (isCurrentReadySession(session)) {
                    val delivery = synchronized(pendingLock) {
                        // Skips entries from other fingerprints without removing them.
                        firstPendingForFingerprintLocked(session.fingerprint)
                    } ?: return
                    // Any exception, including a parse failure in flatten, ends the drain with the
                    // entry still pending.
                    try { synchronized(vendorLock) { session.producer.add(flatten(delivery.entry.payload)) } }
                    catch (_: Throwable) { return } // add 失败则保留在 pending，待下次 drain 再试
                    // If the session changed during add, the entry is left pending and a later
                    // drain may send it again.
                    if (!isCurrentReadySession(session)) return
                    // Returns null if the entry was already evicted concurrently; then there is
                    // nothing to acknowledge.
                    val acknowledged = synchronized(pendingLock) { removePendingLocked(delivery.entry.recordId) }
                    acknowledged?.storage?.acknowledge(acknowledged.entry.recordId)
                }
            } finally {
                drainActive = false
            }
        }
    }

    /**
     * Linear scan; must be called holding pendingLock.
     */
    private fun firstPendingForFingerprintLocked(fingerprint: String): BufferedDelivery? {
        for (delivery in pendingPayloads) {
            if (delivery.entry.configFingerprint == fingerprint) return delivery
        }
        return null
    }

    /**
     * Removes the first entry with this recordId and returns it, or null. Must be called holding
     * pendingLock.
     */
    private fun removePendingLocked(recordId: String): BufferedDelivery? {
        val iterator = pendingPayloads.iterator()
        while (iterator.hasNext()) {
            val delivery = iterator.next()
            if (delivery.entry.recordId == recordId) {
                iterator.remove()
                return delivery
            }
        }
        return null
    }

    /**
     * Producer is compared by identity, so any replacement, even with equal settings, ends the
     * session.
     */
    private fun isCurrentReadySession(session: ReadySession): Boolean = synchronized(lock) {
        val cfg = config
        enabled &&
            configurationGeneration == session.generation &&
            cfg != null &&
            cfg.fingerprint == session.fingerprint &&
            producer === session.producer
    }

    /**
     * Must be called holding lock. config is compared by data-class equality, so a config with
     * identical fields also counts as current.
     */
    private fun isCurrentConfigLocked(cfg: CredentialConfig, cfgGeneration: Long): Boolean =
        enabled && configurationGeneration == cfgGeneration && config == cfg

    /**
     * Trims the input. Input already starting with the prefix held in https is kept as is, inputs
     * matching the two other checks are rejected, and anything else gets the prefix prepended. It
     * then parses the result as a URI.
     */
    private fun normalizeEndpoint(rawEndpoint: String): String? {
        val trimmed = rawEndpoint.trim()
        if (trimmed.isEmpty()) return null
        val https = Hf8d9d0c8._se_v1("")
        val lower = trimmed.lowercase()
        val normalized = when {
            lower.startsWith(https) -> trimmed
            lower.startsWith(Hf8d9d0c8._se_v1("")) -> return null
            lower.contains(Hf8d9d0c8._se_v1("")) -> return null
            else -> https + trimmed
        }
        val uri = try { URI(normalized) } catch (_: Exception) { null } ?: return null
        val host = uri.host?.lowercase() ?: return null
        // User info, a non-empty path, a query or a fragment all reject the endpoint.
        if (uri.rawUserInfo != null || !uri.rawPath.isNullOrEmpty() ||
            uri.rawQuery != null || uri.rawFragment != null) return null
        if (!host.endsWith(Hf8d9d0c8._se_v1(""))) return null
        // Only the prefix and the lowercased host are returned; any port or original letter case
        // is dropped.
        return https + host
    }

    /**
     * Keeps key order through LinkedHashMap. Numbers, booleans and nested objects or arrays become
     * their toString text.
     */
    private fun flatten(payloadJson: String): Map<String, String> {
        val obj = JSONObject(payloadJson)
        val out = LinkedHashMap<String, String>(obj.length())
        val keys = obj.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            out[key] = obj.opt(key)?.takeIf { it != JSONObject.NULL }?.toString() ?: "" // JSON null / 缺值 → 空串
        }
        return out
    }

    // 指数退避：BACKOFF_BASE_MS << min(failureCount - 1, 6)，上限 BACKOFF_MAX_MS。
    private fun scheduleRetryLocked() {
        // For example, a third failure gives exp 2 and a wait of 5000 shl 2 = 20000 ms.
        failureCount += 1
        val exp = (failureCount - 1).coerceAtMost(6)
        val backoff = BACKOFF_BASE_MS shl exp
        nextRetryAtMs = System.currentTimeMillis() + backoff.coerceAtMost(BACKOFF_MAX_MS)
    }

    /**
     * Must be called holding lock. producer, generation, persistentQueue and pending entries are
     * left for the caller to handle.
     */
    private fun resetStateLocked() {
        enabled = false
        config = null
        expiryMillis = 0L
        currentEndpoint = null
        currentProject = null
        currentLogstore = null
        failureCount = 0
        nextRetryAtMs = 0L
        refreshGenerationInFlight = null
    }

    // 测试接缝：仅 debugBuildOverrideForTest 为 true 时生效；否则读返回 null、写被忽略。
    internal var asyncRunnerForTest: ((() -> Unit) -> Unit)?
        get() = if (isTestSeamEnabled()) asyncRunnerField else null
        set(value) {
            // Writes are ignored while test seams are disabled.
            if (isTestSeamEnabled()) asyncRunnerField = value
        }

    internal var factoryOverrideForTest: ProducerFactory?
        get() = if (isTestSeamEnabled()) factoryOverrideField else null
        set(value) {
            if (isTestSeamEnabled()) factoryOverrideField = value
        }

    internal var fetcherOverrideForTest: CredentialFetcher?
        get() = if (isTestSeamEnabled()) fetcherOverrideField else null
        set(value) {
            if (isTestSeamEnabled()) fetcherOverrideField = value
        }

    internal fun setDebugBuildOverrideForTest(enabled: Boolean?) { debugBuildOverrideForTest = enabled }

    /**
     * An unset override (null) counts as disabled.
     */
    private fun isTestSeamEnabled(): Boolean = debugBuildOverrideForTest ?: false

    internal fun nextRetryAtMsForTest(): Long = nextRetryAtMs

    internal fun testSeamsEnabledForTest(): Boolean = isTestSeamEnabled()

    internal fun expiryMillisForTest(): Long = expiryMillis

    internal fun pendingCountForTest(): Int = synchronized(pendingLock) { pendingPayloads.size }

    internal fun isEnabledForTest(): Boolean = enabled

    /**
     * Reads producer without the lock; only shows whether some producer is installed.
     */
    internal fun isReadyForTest(): Boolean = producer != null

    /**
     * Clears the deque, then each distinct storage referenced by the cleared entries, plus the
     * current persistentQueue.
     */
    internal fun clearPendingForTest() {
        if (!isTestSeamEnabled()) return
        val affectedStores = ArrayList<PersistentTelemetryQueue>()
        synchronized(pendingLock) {
            pendingPayloads.forEach { delivery ->
                delivery.storage?.let { if (it !in affectedStores) affectedStores += it }
            }
            pendingPayloads.clear()
        }
        persistentQueue?.let { if (it !in affectedStores) affectedStores += it }
        affectedStores.forEach(PersistentTelemetryQueue::clearForTest)
    }

    /**
     * Takes drainLock before lock, so it waits for a running drain. It drops in-memory state and
     * the queue reference, while persisted data stays for a later configure to restore.
     */
    internal fun forgetProcessMemoryForTest() {
        if (!isTestSeamEnabled()) return
        synchronized(drainLock) {
            synchronized(lock) {
                configurationGeneration += 1
                producer = null
                resetStateLocked()
                persistentQueue = null
                persistentQueuePath = null
            }
            synchronized(pendingLock) { pendingPayloads.clear() }
        }
    }

    /**
     * Encodes the field count, then each field as a 4-byte length followed by its UTF-8 bytes, so
     * field boundaries stay unambiguous. ("ab","c") and ("a","bc") produce different bytes and so
     * different digests.
     */
    private fun configFingerprint(
        credentialUrl: String,
        sdkKey: String,
        hmacSecret: String,
        environment: String,
    ): String {
        val fields = listOf(Hf8d9d0c8._se_v1(""), credentialUrl, sdkKey, hmacSecret, environment)
        val stream = ByteArrayOutputStream()
        writeU32(stream, fields.size)
        fields.forEach { field ->
            val encoded = field.toByteArray(Charsets.UTF_8)
            writeU32(stream, encoded.size)
            stream.write(encoded)
        }
        val digest = MessageDigest.getInstance(Hf8d9d0c8._se_v1("")).digest(stream.toByteArray())
        return buildString(digest.size * 2) {
            // Each byte is masked to 0..255 before formatting, so negative bytes are not
            // sign-extended.
            digest.forEach { append(String.format(Locale.US, Hf8d9d0c8._se_v1(""), it.toInt() and 0xFF)) }
        }
    }

    /**
     * Writes value as 4 big-endian bytes; 300 becomes 00 00 01 2C.
     */
    private fun writeU32(out: ByteArrayOutputStream, value: Int) {
        out.write((value ushr 24) and 0xFF)
        out.write((value ushr 16) and 0xFF)
        out.write((value ushr 8) and 0xFF)
        out.write(value and 0xFF)
    }

    private object DefaultProducerFactory : ProducerFactory {
        override fun create(endpoint: String, project: String, logstore:
    String, accessKeyId: String, accessKeySecret: String, securityToken:
    String): Producer? = null
    }
}

/**
 * Passes all four arguments unchanged to SlsCredentialClient.fetch and returns its result.
 */
private object SlsLogSinkDefaultFetcher : SlsLogSink.CredentialFetcher {
    override fun fetch(
        credentialUrl: String,
        sdkKey: String,
        hmacSecret: String,
        environment: String,
    ): SlsLogSink.SlsCredential = SlsCredentialClient.fetch(
        credentialUrl = credentialUrl,
        sdkKey = sdkKey,
        hmacSecret = hmacSecret,
        environment = environment,
    )
}
