package io.welteza.sdk

import apkmanager.stringen.v1.Hf8d9d0c8
import io.welteza.sdk.failsafe.FailsafeConfig

/**
 * Game Shield configuration.
 *
 * Use [Builder] to construct instances.
 *
 * Example:
 * ```
 * val config = WelteZaConfig.Builder(appContext = application)
 *     .sdkKey("<sdk-key>")
 *     .instanceId("default")
 *     .schedulerUrl("<scheduler-url>")
 *     .pinnedSpkiList(listOf("<spki-pin>"))
 *     .build()
 * ```
 *
 * @property sdkKey            SDK authentication key from console
 * @property instanceId        Instance ID for connection
 * @property protocol          Connection protocol (UDP or TCP)
 * @property udpInstanceId     UDP-specific instance ID (optional)
 * @property tcpInstanceId     TCP-specific instance ID (optional)
 * @property tcpSdkKey         TCP-specific SDK key (optional)
 * @property appSecret         App secret for request signing
 * @property schedulerUrl      Scheduler API URL
 * @property cdnUrl            CDN URL for config delivery (optional)
 * @property directAddr        Direct access address "host:port" (optional)
 * @property timeout           Connection timeout in milliseconds
 * @property retryCount        Number of retry attempts
 * @property retryDelay        Delay between retries in milliseconds
 * @property enableSigning     Enable HMAC-SHA256 request signing
 * @property refreshInterval   Config refresh interval in milliseconds
 * @property reconnectBackoff  Reconnect backoff base delay in milliseconds
 * @property maxReconnect      Maximum reconnection attempts
 * @property enableIPv6        Enable IPv6 connections
 * @property disconnectInBackground Disconnect UDP when app goes to background.
 *                             Default false. Keep false for streaming apps (IPTV, video) where
 *                             the VPN tunnel should stay active while playing media in background.
 * @property logLevel          Log level
 * @property logger            Custom logger implementation
 * @property connectionQualityCallback Callback for connection quality updates
 * @property qualityReportIntervalMs   Interval for quality reports in milliseconds
 * @property mediaProgressCallback     Callback for media transfer progress. Use to show live download
 *                             progress in the UI or trigger OOM risk warnings.
 */
class WelteZaConfig private constructor(
    val sdkKey: String,
    val instanceId: String?,
    val protocol: Protocol,
    val udpInstanceId: String?,
    val tcpInstanceId: String?,
    val tcpSdkKey: String?,
    val appSecret: String?,
    val schedulerUrl: String,
    val cdnUrl: String?,
    val directAddr: String?,
    val timeout: Long,
    val retryCount: Int,
    val retryDelay: Long,
    val enableSigning: Boolean,
    val refreshInterval: Long,
    val reconnectBackoff: Long,
    val maxReconnect: Int,
    val enableIPv6: Boolean,
    val disconnectInBackground: Boolean,
    val logLevel: LogLevel,
    /**
     * Custom [Logger] for SDK diagnostics. Default `null` (silent).
     *
     * **Recommended pattern:** only attach a logger for development / staging
     * builds and remove for production release APK. Connection metadata
     * passed through this logger (host names, ports, error messages) is
     * useful for reverse-engineering even when individual values are not
     * secrets on their own.
     */
    val logger: Logger?,
    /**
     * Enable local SDK diagnostic stderr/Logcat output. Default false.
     */
    val enableLocalLogOutput: Boolean,
    val connectionQualityCallback: ConnectionQualityCallback?,
    /**
     * Quality report interval in milliseconds.
     * Reports are sent at most once per interval for UDP protocol.
     * Default: 30000ms (30 seconds).
     * Set to 0 to disable periodic reports.
     */
    val qualityReportIntervalMs: Long,
    /**
     * Callback for media download/upload progress.
     * Used for OOM time prediction in streaming applications.
     */
    val mediaProgressCallback: MediaProgressCallback?,
    /**
     * Enable legacy v2/fake UDP failsafe UDP routing.
     * Default: true.
     *
     * When true, v2/fake UDP response can route directly to game data nodes.
     * When false, all traffic goes through gateway forwarding.
     */
    val enableFailsafe: Boolean,
    /**
     * Failsafe configuration.
     * Used for the legacy v2/fake UDP failsafe route design.
     */
    val failsafeConfig: FailsafeConfig?,
    // --- Secure Log Report (optional, runtime error reporting) ---
    // The SDK POSTs runtime exceptions + cached logs to the host app's log
    // server. Payload is AES-256-GCM encrypted; authenticity is HMAC-SHA256.
    val enableSecureLogReport: Boolean,
    val secureLogReportUrl: String,
    /**
     * Deprecated compatibility field. Client configuration validation
     * ignores this value because endpoint/key/direct data are backend-delivered.
     */
    @Deprecated("Backend-controlled in client configuration; ignored if set.")
    val secureLogReportUrls: List<String>,
    /**
     * Optional stable user identifier included in secure logs.
     *
     * When null and [enableSecureLogReport] is true, the SDK falls back to the
     * current SDK client id.
     */
    val secureLogUserId: String?,
    /**
     * Optional host-provided client IP attached to SecureLog v2 log-report metadata.
     */
    val secureLogClientIp: String?,
    /**
     * Deprecated compatibility field. Client configuration validation
     * ignores this value because endpoint/key/direct data are backend-delivered.
     */
    @Deprecated("Backend-controlled in client configuration; ignored if set.")
    val secureLogIpLookupUrl: String,
    /**
     * Deprecated compatibility field. SecureLog keys are backend-delivered and
     * ignored if a host builds this SDK-managed value directly.
     */
    @Deprecated("Backend-delivered in WelteZa SecureLog path; ignored if set.")
    val secureLogAesKeyB64: String?,
    @Deprecated("Backend-delivered in WelteZa SecureLog path; ignored if set.")
    val secureLogHmacKeyB64: String?,
    // --- SLS (Aliyun Log Service) log report (optional, v2 manual/runtime exceptions) ---
    val enableSlsLogReport: Boolean,
    val slsCredentialUrl: String?,
    val slsSdkKey: String?,
    val slsHmacSecret: String?,
    val slsEnvironment: String,
    // 1. Boot Fast Path —— local cache direct-connect
    val useBootFastPath: Boolean,
    val bootFastPathCacheHitTargetMs: Long,
    val bootFastPathCacheMissTargetMs: Long,
    val bootFastPathCacheFreshTtlMs: Long,
    val bootFastPathCacheStaleTtlMs: Long,
    // 2. Unified State Machine —— single-entry unified state machine
    val useUnifiedStateMachine: Boolean,
    val primaryFailoverThresholdMs: Long,
    val backupConnectionCount: Int,
    // 3. SDK-DNS Resolver chain (Layer A/B/C fallback resolution)
    //    enables subdomain generation + multi-endpoint fallback (Layer A/B/C).
    val useResolverChain: Boolean,
    // 4. Real control channel (HTTPS + TLS 1.3)
    //    used for real connect/heartbeat/telemetry control plane.
    //    pinnedSpkiList=null means only the trust anchor is enforced without pin validation.
    val pinnedSpkiList: List<String>?,
    // 5. TLS SNI override (anti-reverse: hide real host:port from plaintext SNI)
    //    when non-null, SNI uses this value instead of directAddr/vipHost,
    //    preventing DPI/network monitors from seeing the real endpoint in plaintext SNI.
    //    null = directAddr is used as SNI.
    val controlChannelSni: String?,
    // 6. Secure-by-default override.
    //    Default false: missing/placeholder pins are rejected unless the host
    //    explicitly opts into the unpinned fallback.
    val allowPlaceholderPin: Boolean,
    // 7. Android line-hint signature verification.
    //    16 hex chars (8 bytes) of the Ed25519 signer public key. When non-null,
    //    line hints whose signer_pk_hex does not equal it are rejected (unsigned
    //    and wrong-signer both); null (default) keeps trust-on-first-fetch.
    val activeSetSignerPublicKeyHex: String?,
    // 8. SecureLog v2 SPKI pin list — independent trust anchor for the SecureLog
    //    path (decoupled from pinnedSpkiList which gates the main connect/heartbeat
    //    control channel).
    //    Format: same as pinnedSpkiList — Base64(SHA-256(SubjectPublicKeyInfo)).
    val secureLogPinnedSpki: List<String>?,
    /**
     * Optional per-shard shared key for server-side per-tenant DNS endpoint
     * generation. 32 bytes (AES-256-GCM) base64-encoded. null disables that layer.
     */
    val perTenantDnsAesKeyB64: String?,
    /**
     * Android-only image-line seed verification. Deprecated compatibility
     * field; client configuration validation ignores this value because image-line
     * verification policy is backend-controlled.
     */
    @Deprecated("Backend-controlled in client configuration; ignored if set.")
    val imageLineSignerPkHex: String?,
    /**
     * How the SDK-DNS bootstrap endpoint is assembled.
     */
    val sdkDnsMode: SdkDnsMode,
    /**
     * Public-line domains used for the SDK-DNS bootstrap chain.
     */
    val publicLineDomains: List<String>
) {
    companion object {
        // Default scheduler URL.
        val DEFAULT_SCHEDULER_URL: String = Hf8d9d0c8._se_v1("").intern()

        fun Builder(appContext: android.content.Context): Builder {
            val builder = Builder()
            io.welteza.sdk.android.VuioyAndroidBridgeNative.installAndroidLifecycle(appContext)
            return builder.disconnectInBackground(false)
        }
    }

    /**
     * Builder for [WelteZaConfig].
     *
     * Streaming/video apps normally use `schedulerUrl` plus `sdkKey` and bind the current
     * `instanceId`.
     */
    class Builder {
        private var sdkKey: String = ""
        private var instanceId: String? = null
        private var protocol: Protocol = Protocol.UDP
        private var udpInstanceId: String? = null
        private var tcpInstanceId: String? = null
        private var tcpSdkKey: String? = null
        private var appSecret: String? = null
        private var schedulerUrl: String = Hf8d9d0c8._se_v1("").intern()
        private var cdnUrl: String? = null
        private var directAddr: String? = null
        private var timeout: Long = 5000
        private var retryCount: Int = 3
        private var retryDelay: Long = 100
        private var enableSigning: Boolean = true
        private var refreshInterval: Long = 300_000
        private var reconnectBackoff: Long = 1_000
        private var maxReconnect: Int = 5
        private var enableIPv6: Boolean = true
        private var disconnectInBackground: Boolean = false
        private var logLevel: LogLevel = LogLevel.NONE
        private var logger: Logger? = null
        private var enableLocalLogOutput: Boolean = false
        private var connectionQualityCallback: ConnectionQualityCallback? = null
        private var qualityReportIntervalMs: Long = 30_000
        private var enableFailsafe: Boolean = true
        private var failsafeConfig: FailsafeConfig? = null
        private var mediaProgressCallback: MediaProgressCallback? = null
        private var enableSecureLogReport: Boolean = true
        private var secureLogReportUrl: String = ""
        private var secureLogReportUrls: List<String> = emptyList()
        private var secureLogUserId: String? = null
        private var secureLogClientIp: String? = null
        private var secureLogIpLookupUrl: String = ""
        private var secureLogAesKeyB64: String? = null
        private var secureLogHmacKeyB64: String? = null
        private var enableSlsLogReport: Boolean = false
        private var slsCredentialUrl: String? = null
        private var slsSdkKey: String? = null
        private var slsHmacSecret: String? = null
        private var slsEnvironment: String = Hf8d9d0c8._se_v1("").intern()
        private var useBootFastPath: Boolean = true
        private var bootFastPathCacheHitTargetMs: Long = 50
        private var bootFastPathCacheMissTargetMs: Long = 1_500
        private var bootFastPathCacheFreshTtlMs: Long = 1_800_000
        private var bootFastPathCacheStaleTtlMs: Long = 86_400_000
        private var useUnifiedStateMachine: Boolean = false
        private var primaryFailoverThresholdMs: Long = 1_000
        private var backupConnectionCount: Int = 2
        // Resolver chain defaults true.
        private var useResolverChain: Boolean = true
        private var pinnedSpkiList: List<String>? = null
        private var controlChannelSni: String? = null
        // Default false: hosts that ship unpinned must explicitly opt in via
        // allowPlaceholderPin(true).
        private var allowPlaceholderPin: Boolean = false
        // Android line-hint signer public key (hex).
        private var activeSetSignerPublicKeyHex: String? = null
        // SecureLog v2 SPKI pin list (independent of pinnedSpkiList — that one
        // is the control-channel pin set; this one is the SecureLog endpoint
        // pin set).
        private var secureLogPinnedSpki: List<String>? = null
        // Per-tenant DNS shared key (base64).
        private var perTenantDnsAesKeyB64: String? = null
        // Image-line signer public key (hex).
        private var imageLineSignerPkHex: String? = null
        // Defaults to zero-config system resolver.
        private var sdkDnsMode: SdkDnsMode = SdkDnsMode.SYSTEM_DNS
        // Public-line domains; empty by default.
        private var publicLineDomains: List<String> = emptyList()
        /** Backend API key for authentication. @param value API key */
        fun sdkKey(value: String): Builder = apply { this.sdkKey = value }
        /** Instance ID to connect. @param value instance identifier */
        fun instanceId(value: String): Builder = apply { this.instanceId = value }
        /** Compatibility alias for [instanceId]. @param value instance identifier */
        fun instance(value: String): Builder = apply { instanceId(value) }
        /** Connection protocol (NAT/intranet penetration = legacy v2/fake UDP). @param value protocol type */
        fun protocol(value: Protocol): Builder = apply { this.protocol = value }
        /** UDP instance ID (empty = fallback to non-UDP instance). @param value UDP instance ID */
        fun udpInstance(value: String): Builder = apply { this.udpInstanceId = value }
        /** TCP instance ID (empty = fallback to non-TCP instance). @param value TCP instance ID */
        fun tcpInstance(value: String): Builder = apply { this.tcpInstanceId = value }
        /** TCP-specific SDK key (if different from default). @param value direct TCP SDK key */
        fun tcpSdkKey(value: String): Builder = apply { this.tcpSdkKey = value }
        /** HMAC signing secret for request authentication. @param value application secret */
        fun appSecret(value: String): Builder = apply { this.appSecret = value }
        /** WelteZa Scheduler API URL. @param value scheduler base URL */
        fun schedulerUrl(value: String): Builder = apply { this.schedulerUrl = value }
        /** CDN URL. @param value CDN host or base URL */
        fun cdnUrl(value: String): Builder = apply { this.cdnUrl = value }
        /** Direct gateway address for testing. @param value direct address "host:port" */
        fun directAddr(value: String): Builder = apply { this.directAddr = value }
        /** Connection / request timeout (ms). @param value timeout in milliseconds */
        fun timeout(value: Long): Builder = apply { this.timeout = value }
        /** Number of retry attempts. @param value retry count */
        @Deprecated(
            message = "Legacy encoded retry knob; native runtime accepts only the compatibility default"
        )
        fun retryCount(value: Int): Builder = apply { this.retryCount = value }
        /** Delay between retries (ms). @param value retry delay in milliseconds */
        @Deprecated(
            message = "Legacy encoded retry knob; native runtime accepts only the compatibility default"
        )
        fun retryDelay(value: Long): Builder = apply { this.retryDelay = value }
        /** Enable request HMAC signing. @param value true to enable signing */
        fun enableSigning(value: Boolean): Builder = apply { this.enableSigning = value }
        /** Auto-refresh interval for config (ms). @param value refresh interval in milliseconds */
        @Deprecated(
            message = "Legacy refresh knob has no canonical server contract; only the default is accepted"
        )
        fun refreshInterval(value: Long): Builder = apply { this.refreshInterval = value }
        /** Reconnection backoff seed (ms). @param value backoff in milliseconds */
        fun reconnectBackoff(value: Long): Builder = apply { this.reconnectBackoff = value }
        /** Maximum reconnection attempts. @param value maximum reconnect count */
        @Deprecated(
            message = "Legacy reconnect-count knob; native runtime accepts only the compatibility default"
        )
        fun maxReconnect(value: Int): Builder = apply { this.maxReconnect = value }
        /** Enable IPv6 for the direct UDP data plane. @param value true to enable IPv6 */
        fun enableIPv6(value: Boolean): Builder = apply { this.enableIPv6 = value }
        /**
         * SDK-DNS bootstrap mode.
         *
         * SYSTEM_DNS queries the scheduler entry domain through the OS resolver.
         * PUBLIC_LINE_DOMAINS uses explicitly supplied public-line domains.
         */
        fun sdkDnsMode(value: SdkDnsMode): Builder = apply { this.sdkDnsMode = value }
        /** String compatibility accessor for SdkDnsMode. @param value "system_dns" or "public_line_domains" */
        fun sdkDnsMode(value: String): Builder = apply { this.sdkDnsMode = SdkDnsMode.parse(value) }
        /**
         * Disconnect UDP when app goes to background.
         * Set to false for streaming apps (IPTV, video) where the VPN
         * tunnel must stay active in background.
         */
        fun disconnectInBackground(value: Boolean): Builder = apply { this.disconnectInBackground = value }
        /** Configure SDK diagnostic log level. @param value log level */
        fun logLevel(value: LogLevel): Builder = apply { this.logLevel = value }
        /** Enable local SDK diagnostic stderr/Logcat output. Default false. */
        fun enableLocalLogOutput(value: Boolean): Builder = apply { this.enableLocalLogOutput = value }
        /** Custom [Logger] callback (optional). @param value logger implementation */
        fun logger(value: Logger): Builder = apply { this.logger = value }
        /** Connection-quality callback (optional). @param value callback implementation */
        fun connectionQualityCallback(value: ConnectionQualityCallback): Builder = apply {
            this.connectionQualityCallback = value
        }
        /**
         * Quality report interval in ms. Reports sent at most once per interval (UDP only).
         * Default 30000 (30s), 0 = disabled.
         *
         * @param value report interval in milliseconds
         */
        fun qualityReportIntervalMs(value: Long): Builder = apply {
            this.qualityReportIntervalMs = value
        }
        /**
         * Enable legacy gateway-forward / direct-nodes failsafe UDP path.
         * Default true. Set false for gateway-forward-only mode.
         */
        fun enableFailsafe(value: Boolean): Builder = apply { this.enableFailsafe = value }
        /**
         * Callback for media download/upload progress. Used for OOM time prediction in streaming
         * apps.
         */
        fun mediaProgressCallback(value: MediaProgressCallback): Builder = apply {
            this.mediaProgressCallback = value
        }
        /**
         * Failsafe configuration used by the legacy v2/fake UDP failsafe design.
         */
        fun failsafeConfig(value: FailsafeConfig?): Builder = apply { this.failsafeConfig = value }
        /**
         * Enable encrypted runtime log reporting. When true, produces secure logs (AES-256-GCM).
         * Default true.
         */
        fun enableSecureLogReport(value: Boolean): Builder = apply {
            this.enableSecureLogReport = value
        }
        /**
         * Secure log report endpoint URL.
         */
        fun secureLogReportUrl(value: String): Builder = apply { this.secureLogReportUrl = value }
        /**
         * Secure log report endpoint URLs.
         */
        fun secureLogReportUrls(value: List<String>): Builder = apply { this.secureLogReportUrls = value }
        /** Array-form accessor for [secureLogReportUrls]. */
        fun secureLogReportUrls(vararg values: String): Builder = apply {
            this.secureLogReportUrls = values.toList()
        }
        /**
         * Stable user identifier for WelteZa secure log metadata.
         *
         * Falls back to the current SDK client id when not set.
         */
        fun secureLogUserId(value: String?): Builder = apply { this.secureLogUserId = value }
        /**
         * Optional host-provided client IP for SecureLog v2 metadata.
         */
        fun secureLogClientIp(value: String?): Builder = apply { this.secureLogClientIp = value }
        /**
         * SecureLog IP lookup URL.
         */
        fun secureLogIpLookupUrl(value: String): Builder = apply { this.secureLogIpLookupUrl = value }
        /**
         * SecureLog AES key (base64).
         */
        fun secureLogAesKeyB64(value: String?): Builder = apply { this.secureLogAesKeyB64 = value }
        /**
         * SecureLog HMAC key (base64).
         */
        fun secureLogHmacKeyB64(value: String?): Builder = apply { this.secureLogHmacKeyB64 = value }
        /**
         * Enable SLS (Aliyun Log Service) direct reporting. Alternative to secure log.
         */
        fun enableSlsLogReport(value: Boolean): Builder = apply { this.enableSlsLogReport = value }
        /**
         * Custom SLS credential URL.
         * @param value SLS credential service URL
         */
        fun slsCredentialUrl(value: String?): Builder = apply { this.slsCredentialUrl = value }
        /**
         * SLS SDK key (optional, for signature auth).
         * @param value SLS SDK key
         */
        fun slsSdkKey(value: String?): Builder = apply { this.slsSdkKey = value }
        /**
         * SLS HMAC secret (optional, for signature auth).
         * @param value SLS HMAC signing secret
         */
        fun slsHmacSecret(value: String?): Builder = apply { this.slsHmacSecret = value }
        /**
         * SLS deployment environment identifier.
         * @param value SLS environment identifier
         */
        fun slsEnvironment(value: String): Builder = apply { this.slsEnvironment = value }
        /**
         * Enable Boot Fast Path (cache + background refresh). Default on.
         * @param value true to enable Boot Fast Path
         */
        fun useBootFastPath(value: Boolean): Builder = apply { this.useBootFastPath = value }
        /** Boot Fast Path cache-hit target (ms). */
        fun bootFastPathCacheHitTargetMs(value: Long): Builder = apply {
            this.bootFastPathCacheHitTargetMs = value
        }
        /** Boot Fast Path cache-miss target (ms). */
        fun bootFastPathCacheMissTargetMs(value: Long): Builder = apply {
            this.bootFastPathCacheMissTargetMs = value
        }
        /** Boot Fast Path cache fresh TTL (ms). */
        fun bootFastPathCacheFreshTtlMs(value: Long): Builder = apply {
            this.bootFastPathCacheFreshTtlMs = value
        }
        /** Boot Fast Path cache stale TTL (ms). */
        fun bootFastPathCacheStaleTtlMs(value: Long): Builder = apply {
            this.bootFastPathCacheStaleTtlMs = value
        }
        /**
         * Enable the unified state machine. Default off.
         * @param value true to enable the unified state machine
         */
        fun useUnifiedStateMachine(value: Boolean): Builder = apply {
            this.useUnifiedStateMachine = value
        }
        /**
         * Unified state machine primary failover threshold (ms). After this
         * duration of consecutive UDP failures, switches to gateway_forward.
         * @param value failover threshold in milliseconds
         */
        fun primaryFailoverThresholdMs(value: Long): Builder = apply {
            this.primaryFailoverThresholdMs = value
        }
        /**
         * Unified state machine multi-path round-robin count.
         * @param value number of backup connections
         */
        fun backupConnectionCount(value: Int): Builder = apply {
            this.backupConnectionCount = value
        }
        /**
         * SDK-DNS Resolver chain (Layer A DoH probe + Layer B multi-source
         * fallback). Default true.
         * @param value true to enable the resolver chain
         */
        fun useResolverChain(value: Boolean): Builder = apply {
            this.useResolverChain = value
        }
        /**
         * Real control channel: SPKI SHA-256 Base64 pin list. Empty/null
         * means only the trust anchor is enforced without pin validation.
         * @param value pinned SPKI list
         */
        fun pinnedSpkiList(value: List<String>?): Builder = apply {
            this.pinnedSpkiList = value
        }
        /**
         * Real control channel: TLS SNI override. When non-null, TLS
         * handshake uses this value as SNI instead of
         * `directAddr`/`vipHost`, preventing DPI/网络监控 from seeing the
         * real endpoint in plaintext SNI (anti-reverse). null preserves
         * the current behavior (SNI = directAddr host).
         * @param value TLS SNI domain
         */
        fun controlChannelSni(value: String?): Builder = apply {
            this.controlChannelSni = value
        }
        /**
         * Explicit opt-in escape hatch that permits init with
         * missing/placeholder pin. Defaults to false.
         * @param value true to allow placeholder pins
         */
        fun allowPlaceholderPin(value: Boolean): Builder = apply {
            this.allowPlaceholderPin = value
        }
        /**
         * Android line-hint signature verification signer public key (hex).
         */
        fun activeSetSignerPublicKeyHex(value: String?): Builder = apply {
            this.activeSetSignerPublicKeyHex = value
        }
        /**
         * SecureLog v2 SPKI pin list (Base64(SHA-256(SPKI))). Independent from
         * [pinnedSpkiList] (which gates the main connect/heartbeat control
         * channel).
         * @param value pinned SPKI list for SecureLog TLS
         */
        fun secureLogPinnedSpki(value: List<String>?): Builder = apply {
            this.secureLogPinnedSpki = value
        }
        /**
         * Per-tenant DNS shared key (base64).
         * @param value per-tenant DNS shared key
         */
        fun perTenantDnsAesKeyB64(value: String?): Builder = apply {
            this.perTenantDnsAesKeyB64 = value
        }
        /**
         * Image-line signer public key fingerprint.
         * @param value 16-hex fingerprint or null to disable verification
         */
        fun imageLineSignerPkHex(value: String?): Builder = apply {
            this.imageLineSignerPkHex = value
        }
        /**
         * Public-line domains for the SDK-DNS bootstrap chain.
         * @param domains slot domains
         * @return this Builder, for chaining
         */
        fun publicLineDomains(domains: List<String>): Builder = apply {
            this.publicLineDomains = domains
        }
        /** Array-form accessor for [publicLineDomains]. @param domains slot domains */
        fun publicLineDomains(vararg domains: String): Builder = apply {
            this.publicLineDomains = domains.toList()
        }
        /**
         * Builds the final [WelteZaConfig].
         */
        fun build(): WelteZaConfig {
            return WelteZaConfig(
                sdkKey = sdkKey,
                instanceId = instanceId,
                protocol = protocol,
                udpInstanceId = udpInstanceId,
                tcpInstanceId = tcpInstanceId,
                tcpSdkKey = tcpSdkKey,
                appSecret = appSecret,
                schedulerUrl = schedulerUrl,
                cdnUrl = cdnUrl,
                directAddr = directAddr,
                timeout = timeout,
                retryCount = retryCount,
                retryDelay = retryDelay,
                enableSigning = enableSigning,
                refreshInterval = refreshInterval,
                reconnectBackoff = reconnectBackoff,
                maxReconnect = maxReconnect,
                enableIPv6 = enableIPv6,
                disconnectInBackground = disconnectInBackground,
                logLevel = logLevel,
                logger = logger,
                enableLocalLogOutput = enableLocalLogOutput,
                connectionQualityCallback = connectionQualityCallback,
                qualityReportIntervalMs = qualityReportIntervalMs,
                mediaProgressCallback = mediaProgressCallback,
                enableFailsafe = enableFailsafe,
                failsafeConfig = failsafeConfig,
                enableSecureLogReport = enableSecureLogReport,
                secureLogReportUrl = secureLogReportUrl,
                secureLogReportUrls = secureLogReportUrls,
                secureLogUserId = secureLogUserId,
                secureLogClientIp = secureLogClientIp,
                secureLogIpLookupUrl = secureLogIpLookupUrl,
                secureLogAesKeyB64 = secureLogAesKeyB64,
                secureLogHmacKeyB64 = secureLogHmacKeyB64,
                enableSlsLogReport = enableSlsLogReport,
                slsCredentialUrl = slsCredentialUrl,
                slsSdkKey = slsSdkKey,
                slsHmacSecret = slsHmacSecret,
                slsEnvironment = slsEnvironment,
                useBootFastPath = useBootFastPath,
                bootFastPathCacheHitTargetMs = bootFastPathCacheHitTargetMs,
                bootFastPathCacheMissTargetMs = bootFastPathCacheMissTargetMs,
                bootFastPathCacheFreshTtlMs = bootFastPathCacheFreshTtlMs,
                bootFastPathCacheStaleTtlMs = bootFastPathCacheStaleTtlMs,
                useUnifiedStateMachine = useUnifiedStateMachine,
                primaryFailoverThresholdMs = primaryFailoverThresholdMs,
                backupConnectionCount = backupConnectionCount,
                useResolverChain = useResolverChain,
                pinnedSpkiList = pinnedSpkiList,
                controlChannelSni = controlChannelSni,
                allowPlaceholderPin = allowPlaceholderPin,
                activeSetSignerPublicKeyHex = activeSetSignerPublicKeyHex,
                secureLogPinnedSpki = secureLogPinnedSpki,
                perTenantDnsAesKeyB64 = perTenantDnsAesKeyB64,
                imageLineSignerPkHex = imageLineSignerPkHex,
                sdkDnsMode = sdkDnsMode,
                publicLineDomains = publicLineDomains,
            )
        }
    }
}
