package io.welteza.sdk

import apkmanager.stringen.v1.Hf8d9d0c8
import io.welteza.sdk.failsafe.FailsafeConfig

class WelteZaConfig private constructor(builder: Builder) {
    private val sdkKey: String = builder.sdkKey

    private val instanceId: String = builder.instanceId

    private val protocol: Protocol = builder.protocol

    private val udpInstanceId: String = builder.udpInstanceId

    private val tcpInstanceId: String = builder.tcpInstanceId

    private val tcpSdkKey: String = builder.tcpSdkKey

    private val appSecret: String = builder.appSecret

    private val schedulerUrl: String = builder.schedulerUrl.orEmpty()

    private val cdnUrl: String = builder.cdnUrl

    private val directAddr: String = builder.directAddr

    // Connection config
    /** Connection timeout in milliseconds */
    private val timeout: Long = builder.timeout

    /** Number of retry attempts */
    private val retryCount: Int = builder.retryCount

    /** Delay between retry attempts in milliseconds */
    private val retryDelay: Long = builder.retryDelay

    // Security config
    /** Enable HMAC signing for API requests */
    private val enableSigning: Boolean = builder.enableSigning

    // AppService config
    /** Token refresh interval in milliseconds */
    private val refreshInterval: Long = builder.refreshInterval

    /** Reconnection backoff time in milliseconds */
    private val reconnectBackoff: Long = builder.reconnectBackoff

    /** Maximum number of reconnection attempts */
    private val maxReconnect: Int = builder.maxReconnect

    /** IPv6 enabled flag. */
    private val enableIPv6: Boolean = builder.enableIPv6

    /** Whether to disconnect in background. When false, connection is maintained when the app is in background. */
    private val disconnectInBackground: Boolean = builder.disconnectInBackground

    // Log config
    /** Log level — controls which log entries are printed. */
    private val logLevel: LogLevel = builder.logLevel

    /** Custom log listener. */
    private val logger: Logger? = builder.logger

    /**
     * Whether to output logs to platform log in addition to the [logger] callback.
     */
    private val enableLocalLogOutput: Boolean = builder.enableLocalLogOutput

    // L1 quality config
    /** Quality report callback. */
    private val connectionQualityCallback: ConnectionQualityCallback = builder.connectionQualityCallback

    /** Interval in milliseconds for reporting connection quality data. */
    private val qualityReportIntervalMs: Long = builder.qualityReportIntervalMs

    // L2 QoS config
    /** Media progress callback, notified by the upper-layer player. */
    private val mediaProgressCallback: MediaProgressCallback = builder.mediaProgressCallback

    // L3 fault-tolerance config
    /** Master switch for fail-safe. */
    private val enableFailsafe: Boolean = builder.enableFailsafe

    // The supplied fail-safe config is sanitized before use.
    private val failsafeConfig: FailsafeConfig = sanitizeFailsafeConfig(builder.failsafeConfig)

    // Secure log report config
    /** Whether to enable secure log reporting (encrypted upload). */
    private val enableSecureLogReport: Boolean = builder.enableSecureLogReport

    /**
     * Secure log report URL. May be a direct URL, a subdomain prefix or a full domain.
     */
    private val secureLogReportUrl: String = builder.secureLogReportUrl

    private val secureLogReportUrls: List<String> = builder.secureLogReportUrls

    private val secureLogUserId: String = builder.secureLogUserId.orEmpty()

    /** User-IP extension field. */
    private val secureLogClientIp: String = builder.secureLogClientIp

    /** Endpoint used to look up the client IP. */
    private val secureLogIpLookupUrl: String = builder.secureLogIpLookupUrl

    private val secureLogAesKeyB64: String = builder.secureLogAesKeyB64

    private val secureLogHmacKeyB64: String = builder.secureLogHmacKeyB64.orEmpty()

    /**
     * Whether to enable the SLS direct log reporting channel.
     * When enabled, it obtains credentials and writes structured JSON logs directly into SLS.
     */
    private val enableSlsLogReport: Boolean = builder.enableSlsLogReport

    /**
     * SLS credential endpoint.
     * Only needs to be filled in when [WelteZaConfig.Builder.setEnableSlsLogReport] is true.
     */
    private val slsCredentialUrl: String = builder.slsCredentialUrl.orEmpty()

    /** SDK key used by the SLS direct-report channel. */
    private val slsSdkKey: String = builder.slsSdkKey.orEmpty()

    /** SLS direct-report HMAC secret. */
    private val slsHmacSecret: String = builder.slsHmacSecret.orEmpty()

    // SLS dual channel config
    /** SLS direct-report environment identifier. */
    private val slsEnvironment: String = builder.slsEnvironment.orEmpty()

    /**
     * Boot fast path: cached line map plus hedged probing, connecting to whichever host responds first.
     * When disabled, falls back to the traditional HTTP scheduler flow.
     */
    private val useBootFastPath: Boolean = builder.useBootFastPath

    /** Expected value for a boot fast-path cache hit. */
    private val bootFastPathCacheHitTargetMs: Long = builder.bootFastPathCacheHitTargetMs

    /** Expected value for a boot fast-path cache miss. */
    private val bootFastPathCacheMissTargetMs: Long = builder.bootFastPathCacheMissTargetMs

    /** Fresh TTL for the boot line cache. Past this point data only serves as stale fallback during the [bootFastPathCacheStaleTtlMs] window. */
    private val bootFastPathCacheFreshTtlMs: Long = builder.bootFastPathCacheFreshTtlMs

    /** Stale TTL for the boot line cache. */
    private val bootFastPathCacheStaleTtlMs: Long = builder.bootFastPathCacheStaleTtlMs

    /**
     * Unified-state-machine entry point.
     */
    private val useUnifiedStateMachine: Boolean = builder.useUnifiedStateMachine

    /**
     * Threshold in milliseconds before failing over from the primary line.
     */
    private val primaryFailoverThresholdMs: Long = builder.primaryFailoverThresholdMs

    /**
     * Number of backup connections.
     */
    private val backupConnectionCount: Int = coerceBackupConnectionCount(builder.backupConnectionCount)

    /**
     * Whether to enable the resolver-chain layer.
     */
    private val useResolverChain: Boolean = builder.useResolverChain

    /**
     * SPKI pin list used for TLS public key pinning.
     */
    private val pinnedSpkiList: List<String> = builder.pinnedSpkiList

    /**
     * SNI for the control channel. When an IP is used as the host, this value is applied to the TLS SNI.
     */
    private val controlChannelSni: String = builder.controlChannelSni.orEmpty()

    /**
     * Test/integration-only flag: allows placeholder pins to participate in pin verification.
     */
    private val allowPlaceholderPin: Boolean = builder.allowPlaceholderPin

    /**
     * Active-set signer public key (hex encoded).
     */
    private val activeSetSignerPublicKeyHex: String = builder.activeSetSignerPublicKeyHex.orEmpty()

    /**
     * Pin list dedicated to the secure log endpoint.
     */
    private val secureLogPinnedSpki: List<String> = builder.secureLogPinnedSpki

    /**
     * Per-tenant DNS AES-GCM key (Base64).
     */
    private val perTenantDnsAesKeyB64: String = builder.perTenantDnsAesKeyB64.orEmpty()

    /**
     * Image line signer public key (hex encoded).
     */
    private val imageLineSignerPkHex: String = builder.imageLineSignerPkHex.orEmpty()

    /**
     * SDK-side DNS resolution mode.
     */
    private val sdkDnsMode: SdkDnsMode = builder.sdkDnsMode

    private val publicLineDomains: List<String> = builder.publicLineDomains

    private var seedFetchOpportunisticCooldownMs: Long = builder.seedFetchOpportunisticCooldownMs

    /** Sets the cooldown for opportunistic seed fetches. */
    fun setSeedFetchOpportunisticCooldownMs(seedFetchOpportunisticCooldownMs: Long) {
        this.seedFetchOpportunisticCooldownMs = seedFetchOpportunisticCooldownMs
    }

    override fun toString(): String {
        return Hf8d9d0c8._se_v1("")
                .intern() + sdkKey +
                Hf8d9d0c8._se_v1("")
                .intern() + instanceId +
                Hf8d9d0c8._se_v1("").intern() +
                protocol +
                Hf8d9d0c8._se_v1("")
                .intern() + udpInstanceId +
                Hf8d9d0c8._se_v1("")
                .intern() + tcpInstanceId +
                Hf8d9d0c8._se_v1("").intern() +
                tcpSdkKey +
                Hf8d9d0c8._se_v1("").intern() +
                appSecret +
                Hf8d9d0c8._se_v1("")
                .intern() + schedulerUrl +
                Hf8d9d0c8._se_v1("").intern() + cdnUrl +
                Hf8d9d0c8._se_v1("")
                .intern() + directAddr +
                Hf8d9d0c8._se_v1("").intern() + timeout +
                Hf8d9d0c8._se_v1("")
                .intern() + retryCount +
                Hf8d9d0c8._se_v1("")
                .intern() + retryDelay +
                Hf8d9d0c8._se_v1("")
                .intern() + enableSigning +
                Hf8d9d0c8._se_v1("")
                .intern() + refreshInterval +
                Hf8d9d0c8._se_v1("")
                .intern() + reconnectBackoff +
                Hf8d9d0c8._se_v1("")
                .intern() + maxReconnect +
                Hf8d9d0c8._se_v1("")
                .intern() + enableIPv6 +
                Hf8d9d0c8._se_v1("")
                .intern() + disconnectInBackground +
                Hf8d9d0c8._se_v1("").intern() +
                logLevel + Hf8d9d0c8._se_v1("").intern() +
                logger +
                Hf8d9d0c8._se_v1("")
                .intern() + enableLocalLogOutput +
                Hf8d9d0c8._se_v1("")
                .intern() + connectionQualityCallback +
                Hf8d9d0c8._se_v1("")
                .intern() + qualityReportIntervalMs +
                Hf8d9d0c8._se_v1("")
                .intern() + mediaProgressCallback +
                Hf8d9d0c8._se_v1("")
                .intern() + enableFailsafe +
                Hf8d9d0c8._se_v1("")
                .intern() + failsafeConfig +
                Hf8d9d0c8._se_v1("")
                .intern() + enableSecureLogReport +
                Hf8d9d0c8._se_v1("")
                .intern() + secureLogReportUrl +
                Hf8d9d0c8._se_v1("")
                .intern() + secureLogReportUrls +
                Hf8d9d0c8._se_v1("")
                .intern() + secureLogUserId +
                Hf8d9d0c8._se_v1("")
                .intern() + secureLogClientIp +
                Hf8d9d0c8._se_v1("")
                .intern() + secureLogIpLookupUrl +
                Hf8d9d0c8._se_v1("")
                .intern() + secureLogAesKeyB64 +
                Hf8d9d0c8._se_v1("")
                .intern() + secureLogHmacKeyB64 +
                Hf8d9d0c8._se_v1("")
                .intern() + enableSlsLogReport +
                Hf8d9d0c8._se_v1("")
                .intern() + slsCredentialUrl +
                Hf8d9d0c8._se_v1("").intern() +
                slsSdkKey +
                Hf8d9d0c8._se_v1("")
                .intern() + slsHmacSecret +
                Hf8d9d0c8._se_v1("")
                .intern() + slsEnvironment +
                Hf8d9d0c8._se_v1("")
                .intern() + useBootFastPath +
                Hf8d9d0c8._se_v1("")
                .intern() + bootFastPathCacheHitTargetMs +
                Hf8d9d0c8._se_v1("")
                .intern() + bootFastPathCacheMissTargetMs +
                Hf8d9d0c8._se_v1("")
                .intern() + bootFastPathCacheFreshTtlMs +
                Hf8d9d0c8._se_v1("")
                .intern() + bootFastPathCacheStaleTtlMs +
                Hf8d9d0c8._se_v1("")
                .intern() + useUnifiedStateMachine +
                Hf8d9d0c8._se_v1("")
                .intern() + primaryFailoverThresholdMs +
                Hf8d9d0c8._se_v1("")
                .intern() + backupConnectionCount +
                Hf8d9d0c8._se_v1("")
                .intern() + useResolverChain +
                Hf8d9d0c8._se_v1("")
                .intern() + pinnedSpkiList +
                Hf8d9d0c8._se_v1("")
                .intern() + controlChannelSni +
                Hf8d9d0c8._se_v1("")
                .intern() + allowPlaceholderPin +
                Hf8d9d0c8._se_v1("")
                .intern() + activeSetSignerPublicKeyHex +
                Hf8d9d0c8._se_v1("")
                .intern() + secureLogPinnedSpki +
                Hf8d9d0c8._se_v1("")
                .intern() + perTenantDnsAesKeyB64 +
                Hf8d9d0c8._se_v1("")
                .intern() + imageLineSignerPkHex +
                Hf8d9d0c8._se_v1("")
                .intern() + sdkDnsMode +
                Hf8d9d0c8._se_v1("")
                .intern() + publicLineDomains + Hf8d9d0c8._se_v1("").intern()
    }
}
