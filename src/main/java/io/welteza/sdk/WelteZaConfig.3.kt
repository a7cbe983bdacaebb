package io.welteza.sdk

import apkmanager.stringen.v1.Hf8d9d0c8
import io.welteza.sdk.failsafe.FailsafeConfig

data class WelteZaConfig(
    /** SDK Key. Required. */
    val sdkKey: String,

    /**
     * 实例ID（单实例模式）
     * 单实例场景使用，传统模式保持空
     */
    val instanceId: String? = null,

    /** 协议类型（单实例模式） */
    val protocol: Protocol? = null,

    /** 双实例模式：UDP 实例 ID */
    val udpInstanceId: String? = null,

    /** 双实例模式：TCP 实例 ID */
    val tcpInstanceId: String? = null,

    /**
     * 双实例模式：TCP 实例的 SDK Key（独立）
     *
     * 如果不设置，将使用 sdkKey 作为 fallback
     */
    val tcpSdkKey: String? = null,

    /** App Secret for request signing (optional) */
    val appSecret: String? = null,

    /** Scheduler URL（留空使用默认） */
    val schedulerUrl: String? = null,

    /** CDN URL（留空使用默认） */
    val cdnUrl: String? = null,

    /** Direct node IP (skip scheduler) */
    val directAddr: String? = null,

    /** Scheduler HTTP request timeout in milliseconds (default 15000) */
    val timeout: Long = 15_000L,

    /** Number of retries on scheduler failure (default 3) */
    val retryCount: Int = 3,

    /** Base delay between retries in ms (default 1000) */
    val retryDelay: Long = 1_000L,

    /** Enable request signing (default false) */
    val enableSigning: Boolean = false,

    /** Interval to refresh auth result in ms (default 5 minutes) */
    val refreshInterval: Long = 300_000L,

    /** Base reconnect backoff in ms (default 1000) */
    val reconnectBackoff: Long = 1_000L,

    /** Max reconnect attempts (default 0) */
    val maxReconnect: Int = 0,

    /** Enable IPv6 support (default false) */
    val enableIPv6: Boolean = false,

    /** Disconnect when app goes to background (default false) */
    val disconnectInBackground: Boolean = false,

    /** Log level (default INFO) */
    val logLevel: LogLevel = LogLevel.INFO,

    /** Custom logger implementation. null uses the default logger. */
    val logger: Logger? = null,

    /** Write SDK logs to local storage. Defaults to false. */
    val enableLocalLogOutput: Boolean = false,

    /** Connection quality callback: receives RTT and packet loss reports while connected. */
    val connectionQualityCallback: ConnectionQualityCallback? = null,

    /** Quality report interval in milliseconds (default 30s) */
    val qualityReportIntervalMs: Long = 30_000L,

    /** Media progress callback for download/update scenarios */
    val mediaProgressCallback: MediaProgressCallback? = null,

    /** Enable failsafe mode: automatically re-authenticate on SDK Key expiry. */
    val enableFailsafe: Boolean = false,

    /** Failsafe configuration (only used when [enableFailsafe] is true) */
    val failsafeConfig: FailsafeConfig? = null,

    /** Enable the secure-log report (default false). */
    val enableSecureLogReport: Boolean = false,

    /** Secure-log report endpoint */
    val secureLogReportUrl: String? = null,

    /** Multiple secure-log report endpoints for failover */
    val secureLogReportUrls: List<String>? = null,

    /** User id carried by the secure-log report */
    val secureLogUserId: String? = null,

    /** Client IP carried by the secure-log report */
    val secureLogClientIp: String? = null,

    /** Optional IP discovery endpoint when [secureLogClientIp] is unavailable */
    val secureLogIpLookupUrl: String? = null,

    /** Secure-log report AES key, base64-encoded */
    val secureLogAesKeyB64: String? = null,

    /** Secure-log report HMAC key, base64-encoded */
    val secureLogHmacKeyB64: String? = null,

    /** Enable SLS log upload */
    val enableSlsLogReport: Boolean = false,

    /** SLS credential URL. */
    val slsCredentialUrl: String? = null,

    /** SLS SDK key. */
    val slsSdkKey: String? = null,

    /** SLS HMAC secret. */
    val slsHmacSecret: String? = null,

    /** SLS environment name. */
    val slsEnvironment: String? = null,

    /** Enable boot fast-path coordination. */
    val useBootFastPath: Boolean = false,

    /** Boot fast path: target for cache-hit startup in milliseconds. */
    val bootFastPathCacheHitTargetMs: Long = 100L,

    /** Boot fast path: target for cache miss (full scheduler auth) in milliseconds. */
    val bootFastPathCacheMissTargetMs: Long = 1500L,

    /** Boot fast path: cache fresh TTL in milliseconds (default 1h). */
    val bootFastPathCacheFreshTtlMs: Long = 3_600_000L,

    /** Boot fast path: cache stale TTL in milliseconds (default 24h). */
    val bootFastPathCacheStaleTtlMs: Long = 86_400_000L,

    /** Enable unified state machine coordination. */
    val useUnifiedStateMachine: Boolean = false,

    /**
     * Primary failover threshold: after switching to backup, retry primary after this many milliseconds.
     * Default 300000ms (5 min).
     */
    val primaryFailoverThresholdMs: Long = 300_000L,

    /** Hot standby connection count (Backup Units). */
    val backupConnectionCount: Int = 2,

    /** Enable composite resolver chain. */
    val useResolverChain: Boolean = false,

    /** Pinned SPKI SHA-256 fingerprint list. Format: "sha256/<base64-spki>". */
    val pinnedSpkiList: List<String> = emptyList(),

    /** Control-channel SNI hostname; default empty. */
    val controlChannelSni: String = "",

    /** Allow the pinset to be empty under a validly-signed active set (default true). */
    val allowPlaceholderPin: Boolean = true,

    /** Active-set signer public key, hex-encoded. */
    val activeSetSignerPublicKeyHex: String? = null,

    /** Optional SPKI SHA-256 pinned fingerprint list for the secure-log report endpoints. */
    val secureLogPinnedSpki: List<String>? = null,

    /** Per-tenant DNS AES decryption key, base64-encoded. */
    val perTenantDnsAesKeyB64: String? = null,

    /** Image line signer public key, hex-encoded. */
    val imageLineSignerPkHex: String? = null,

    /** SDK-layer DNS mode (default [SdkDnsMode.OFF]). */
    val sdkDnsMode: SdkDnsMode = SdkDnsMode.OFF,

    /** SDK public-line fallback domain list. */
    val publicLineDomains: List<String>? = null
) {
    /** Opt-in to the bootstrap seed-fetch fallback (default false). */
    var seedFetchEnabled: Boolean = false

    /** Runtime bootstrap endpoints for the seed-fetch fallback; empty leaves it inert. */
    var seedFetchEndpoints: List<String> = emptyList()

    /** Minimum interval (ms) between opportunistic seed re-fetches (default 24 h). */
    var seedFetchOpportunisticCooldownMs: Long = 86_400_000L

    /** Minimum interval (ms) between fault-mode-triggered seed re-fetch attempts (default 12 h). */
    var seedFetchFaultModeCooldownMs: Long = 43_200_000L

    /** Maximum consecutive failed bootstrap attempts (default 3). */
    var seedFetchMaxBackoffAttempts: Int = 3

    /** Enable the seed fast path; default `false`. */
    var bootSeedFastPathEnabled: Boolean = false

    /** Enable the GSCT authority fallback; default `false`. */
    var gsctAuthorityFallbackEnabled: Boolean = false

    /** Verbose boot-seed logging gate (default false). */
    var bootSeedObserve: Boolean = false

    /** Optional seed-fetch key. */
    var seedFetchKey: String? = null

    /** Observe seed fetch outcomes. */
    var seedFetchObserve: Boolean = false

    /** 获取指定协议的实例 ID（双实例模式按协议选择，否则返回 instanceId） */
    fun getInstanceIdFor(proto: Protocol): String? = if (isMultiInstanceMode()) {
        when (proto) {
            Protocol.UDP -> udpInstanceId
            Protocol.TCP -> tcpInstanceId
        }
    } else {
        instanceId
    }

    /** 双实例模式：根据实例 ID 获取对应的 SDK Key */
    fun getSdkKeyFor(targetInstanceId: String): String {
        return if (isMultiInstanceMode() && targetInstanceId == tcpInstanceId) {
            val key = tcpSdkKey ?: sdkKey
            require(key.isNotBlank()) { Hf8d9d0c8._se_v1("").intern() }
            key
        } else {
            sdkKey
        }
    }

    /** 判断是否支持 TCP（直连模式，双实例模式检查，或单实例模式 protocol=TCP） */
    fun hasTcp(): Boolean {
        return isDirectMode() || if (isMultiInstanceMode()) {
            !tcpInstanceId.isNullOrBlank() && (tcpSdkKey ?: sdkKey).isNotBlank()
        } else {
            protocol == Protocol.TCP
        }
    }

    /** 判断是否支持 UDP（直连模式，双实例模式检查，或单实例模式 protocol=UDP） */
    fun hasUdp(): Boolean {
        return isDirectMode() || if (isMultiInstanceMode()) {
            !udpInstanceId.isNullOrBlank() && sdkKey.isNotBlank()
        } else {
            protocol == Protocol.UDP
        }
    }

    /** Direct mode when a direct IP is specified */
    fun isDirectMode(): Boolean = directAddr != null

    /** 双实例模式：检测是否有任一实例配置 */
    fun isMultiInstanceMode(): Boolean = udpInstanceId != null || tcpInstanceId != null

}
