package io.welteza.sdk

import io.welteza.sdk.failsafe.FailsafeConfig

/**
 * 游戏盾 Android SDK 配置。
 *
 * 真实接入：
 *   - [sdkKey] 为应用的 SDK Key。
 *
 * 仅离线 / 单元测试：
 *   - 使用 [WelteZaConfig.forOfflineTest]，直接用填入字段建连
 *     （[directAddr] 直连 或 [cdnUrl] 本地 tunnel-daemon）。
 */
data class WelteZaConfig(
    // ── 调度（真实接入）──
    val sdkKey: String, val instanceId: String?, val protocol: Protocol = Protocol.Underlying,
    val udpInstanceId: String? = null, val tcpInstanceId: String? = null, val tcpSdkKey: String? = null,
    val appSecret: String? = null,
    val schedulerUrl: String = "https://scheduler.example",
    /** Managed relay CDN URI. */
    val cdnUrl: String? = null,
    /** Direct managed-relay address. */
    val directAddr: String? = null,
    val timeout: Long = 10_000,
    @Deprecated("Legacy encoded retry knob; native runtime accepts only the compatibility default")
    val retryCount: Int = 0,
    @Deprecated("Legacy encoded retry knob; native runtime accepts only the compatibility default")
    val retryDelay: Long = 2_000,
    val enableSigning: Boolean = true,
    @Deprecated("Legacy refresh knob has no canonical server contract; only the default is accepted")
    val refreshInterval: Long = DEFAULT_REFRESH_INTERVAL,
    val reconnectBackoff: Long = 5_000,
    @Deprecated("Legacy reconnect-count knob; native runtime accepts only the compatibility default")
    val maxReconnect: Int = 0,
    val enableIPv6: Boolean = false,
    /**
     * 应用切后台时是否断开隧道。默认 [DEFAULT_RELEASE_DISCONNECT_IN_BACKGROUND] (false）。
     */
    val disconnectInBackground: Boolean = DEFAULT_RELEASE_DISCONNECT_IN_BACKGROUND,
    val logLevel: LogLevel = LogLevel.Info, val logger: Logger? = null,
    /** 是否写 SDK 自身本地文件日志。默认 false。 */
    val enableLocalLogOutput: Boolean = DEFAULT_ENABLE_LOCAL_LOG_OUTPUT,

    // ── 连接质量 ──
    val connectionQualityCallback: ConnectionQualityCallback? = null,
    val qualityReportIntervalMs: Long = 1000,

    // ── 媒体投屏回传 ──
    val mediaProgressCallback: MediaProgressCallback? = null,

    // ── Failsafe ──
    val enableFailsafe: Boolean = true,
    val failsafeConfig: FailsafeConfig? = null,

    // ── secure log-collector：encrypted secure-log report ──
    val enableSecureLogReport: Boolean = DEFAULT_ENABLE_SECURE_LOG_REPORT,
    /** Secure-log report endpoint. */
    val secureLogReportUrl: String = DEFAULT_SECURE_LOG_REPORT_URL,
    /** Ordered report endpoint list. */
    val secureLogReportUrls: List<String> = emptyList(),
    /** 用户标识 → 信封 `user_id`。 */
    val secureLogUserId: String? = null,
    /** 客户端 IP → 信封 `client_ip`。 */
    val secureLogClientIp: String? = null,
    /** 出口 IP 自动获取的 probe URL。 */
    val secureLogIpLookupUrl: String = DEFAULT_SECURE_LOG_IP_LOOKUP_URL,
    /** 客户端 AES-key 模式：每应用 base64 32-byte 对称密钥。 */
    val secureLogAesKeyB64: String? = null,
    /** 客户端 AES-key 模式：每应用 base64 32-byte HMAC 密钥。 */
    val secureLogHmacKeyB64: String? = null,

    // ── SLS 日志上报 ──
    val enableSlsLogReport: Boolean = false,
    val slsCredentialUrl: String? = null,
    val slsSdkKey: String? = null,
    val slsHmacSecret: String? = null,
    val slsEnvironment: String = "",

    val useBootFastPath: Boolean = false,
    val bootFastPathCacheHitTargetMs: Long = 300,
    val bootFastPathCacheMissTargetMs: Long = 1500,
    val bootFastPathCacheFreshTtlMs: Long = 60_000,
    val bootFastPathCacheStaleTtlMs: Long = 5 * 60_000,
    val useUnifiedStateMachine: Boolean = false,
    val primaryFailoverThresholdMs: Long = 30_000,
    val backupConnectionCount: Int = 2,
    val useResolverChain: Boolean = false,
    val pinnedSpkiList: List<String>? = null,
    val controlChannelSni: String? = null,
    /** 是否允许占位（空）pin。 */
    val allowPlaceholderPin: Boolean = false,
    /** active-set payload 验签公钥（hex）。 */
    val activeSetSignerPublicKeyHex: String? = null,
    /** secure log-collector 的 pinned SPKI 列表。 */
    val secureLogPinnedSpki: List<String>? = null,
    // ── per-tenant DNS + image-line fallback ──
    /** 每应用 base64 32-byte AES 密钥（per-tenant DNS）。 */
    val perTenantDnsAesKeyB64: String? = null,
    /** image-line snapshot 验签公钥 hex。 */
    val imageLineSignerPkHex: String? = null,
    /** SDK DNS bootstrap 模式（默认 DIRECT）。 */
    val sdkDnsMode: SdkDnsMode = SdkDnsMode.DIRECT,
    /** VPN_TUNNEL 模式下的公网加速入口域名。 */
    val publicLineDomains: List<String> = emptyList(),
) {
    companion object {
        const val DEFAULT_REFRESH_INTERVAL = 480_000L
        private const val DEFAULT_SECURE_LOG_IP_LOOKUP_URL =
            "https://ip-lookup.example/?format=json&from=sdk&source=manual&tag=app-external-ip-fetch"
        private const val DEFAULT_SECURE_LOG_REPORT_URL =
            "https://log-collector.example/api/v1/secure-log/report"

        // 发布默认值：以下开关默认均关闭，需由集成方通过公共配置显式开启。
        private const val DEFAULT_RELEASE_DISCONNECT_IN_BACKGROUND: Boolean = false
        private const val DEFAULT_ENABLE_LOCAL_LOG_OUTPUT: Boolean = false
        private const val DEFAULT_ENABLE_SECURE_LOG_REPORT: Boolean = false

        fun forOfflineTest(address: String): WelteZaConfig {
            // 直连（tcp://host:port 或裸 host:port）→ cdnUrl=null + directAddr=address。
            // 本地 tunnel-daemon（http(s)://）→ cdnUrl=address。
            val isHttp = address.startsWith("http://") || address.startsWith("https://")
            return WelteZaConfig(sdkKey = "", instanceId = "offline-test",
                cdnUrl = if (isHttp) address else null, directAddr = if (isHttp) null else address)
        }
    }
}
