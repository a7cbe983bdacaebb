package io.welteza.sdk

import android.content.Context

import apkmanager.stringen.v1.Hf8d9d0c8
import io.welteza.sdk.failsafe.DirectConnectConfig
import io.welteza.sdk.failsafe.FailsafeConfig
import io.welteza.sdk.log.WelteZaLogger
import io.welteza.sdk.media.MediaProgressDispatcher
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.Locale
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * WelteZa SDK配置类
 */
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
/**
 * SDK 配置
 */
class WelteZaConfig(
    /** SDK密钥 */
    // ── 调度（真实接入）──
    /** SDK Key. Required. */
    val sdkKey: String,
    /**
     * 实例ID（单实例模式）
     * 单实例场景使用，传统模式保持空
     */
    val instanceId: String? = null,
    /** 默认协议 */
    /** 协议类型（单实例模式） */
    val protocol: Protocol = Protocol.UDP,
    /** UDP 链路使用的 instanceId */
    /** 双实例模式：UDP 实例 ID */
    /**
     * 多实例模式下绑定 UDP overlay 的 :5090 目标实例 ID。
     */
    val udpInstanceId: String? = null,
    /** TCP 链路使用的 instanceId */
    /** 双实例模式：TCP 实例 ID */
    /**
     * 多实例模式下绑定 TCP overlay 的 :5090 目标实例 ID。
     */
    val tcpInstanceId: String? = null,
    /** TCP 链路使用的 SDK Key */
    /**
     * 双实例模式：TCP 实例的 SDK Key（独立）
     *
     * 如果不设置，将使用 sdkKey 作为 fallback
     */
    /**
     * TCP 协议的 SDK Key（多实例模式下优先使用，未配置时回退到 [sdkKey]）。
     */
    val tcpSdkKey: String? = null,
    /** App 接入密钥 */
    /** App Secret for request signing (optional) */
    /**
     * HMAC 签名密钥（可选）
     */
    val appSecret: String? = null,
    /** Scheduler基础 URL */
    /** Scheduler URL（留空使用默认） */
    /**
     * 调度器地址（域名或 IP:PORT）
     */
    val schedulerUrl: String = "",
    /** CDN 地址 */
    /** Managed relay CDN URI. */
    /** CDN URL（留空使用默认） */
    /**
     * CDN 基础地址（用于拉取 Access IP，可选）
     */
    val cdnUrl: String? = null,
    /** 直连地址 */
    /** Direct managed-relay address. */
    /** Direct node IP (skip scheduler) */
    /**
     * 直连地址（域名、IPv4:PORT 或 [IPv6]:PORT）
     */
    val directAddr: String? = null,
    /** 超时时间 */
    /** Scheduler HTTP request timeout in milliseconds (default 15000) */
    // Connection config
    /** Connection timeout in milliseconds */
    /**
     * 请求超时（毫秒）
     */
    val timeout: Long = 5000,
    /** 重试次数 */
    /** Number of retries on scheduler failure (default 3) */
    /** Number of retry attempts */
    /**
     * 重试次数
     */
    val retryCount: Int = 3,
    /** 重试延迟 */
    /** Base delay between retries in ms (default 1000) */
    /** Delay between retry attempts in milliseconds */
    /**
     * 重试延迟（毫秒）
     */
    val retryDelay: Long = 100,
    /** 是否启用请求签名 */
    /** Enable request signing (default false) */
    // Security config
    /** Enable HMAC signing for API requests */
    /**
     * 启用签名
     */
    val enableSigning: Boolean = true,
    /** 刷新间隔 (ms) */
    /** Interval to refresh auth result in ms (default 5 minutes) */
    // AppService config
    /** Token refresh interval in milliseconds */
    /**
     * Access IP 刷新间隔（毫秒）
     */
    val refreshInterval: Long = 300000,
    /** 自动重连退避基础毫秒数 */
    /** Base reconnect backoff in ms (default 1000) */
    /** Reconnection backoff time in milliseconds */
    /**
     * 自动重连初始退避（毫秒）。
     */
    val reconnectBackoff: Long = 1000,
    /** 自动重连最大次数 */
    /** Max reconnect attempts (default 0) */
    /** Maximum number of reconnection attempts */
    /**
     * 掉线后最大自动重连次数。
     */
    val maxReconnect: Int = 5,
    /** 启用 IPv6 */
    /** Enable IPv6 support (default false) */
    /** IPv6 enabled flag. */
    /**
     * 启用 IPv6
     */
    val enableIPv6: Boolean = true,
    /** 进入后台时是否断开连接 */
    /**
     * 应用切后台时是否断开隧道。默认 [DEFAULT_RELEASE_DISCONNECT_IN_BACKGROUND] (false）。
     */
    /** Disconnect when app goes to background (default false) */
    /** Whether to disconnect in background. When false, connection is maintained when the app is in background. */
    /**
     * 后台断开长连接（节省电量和流量）
     *
     * - `true`：App 退后台时停止心跳/转发/延迟检测。适用于轻量游戏等不需要常驻在线的场景。
     * - `false`（默认）：App 全程保持活跃，App 退后台时连接状态不变。适用于需要常驻在线/低延迟转发的场景。
     *
     * 无论哪种模式，退后台前都会提前触发一次重新选线评估。网络完全断开时，所有任务会立刻停止；
     * 网络恢复时，如果 App 仍在后台，后台断开模式会保持断开。
     */
    val disconnectInBackground: Boolean = false,
    /** SDK日志级别 */
    /** Log level (default INFO) */
    // Log config
    /** Log level — controls which log entries are printed. */
    /**
     * 日志级别
     */
    val logLevel: LogLevel = LogLevel.NONE,
    /** 宿主应用 Logger 适配器 */
    /** Custom logger implementation. null uses the default logger. */
    /** Custom log listener. */
    /**
     * Custom [Logger] for SDK diagnostics. Default `null` (silent).
     *
     * **Recommended pattern:** only attach a logger for development / staging
     * builds and remove for production release APK. Connection metadata
     * passed through this logger (host names, ports, error messages) is
     * useful for reverse-engineering even when individual values are not
     * secrets on their own.
     */
    val logger: Logger? = null,
    /** 是否输出本地日志 */
    /** 是否写 SDK 自身本地文件日志。默认 false。 */
    /** Write SDK logs to local storage. Defaults to false. */
    /**
     * Whether to output logs to platform log in addition to the [logger] callback.
     */
    /**
     * Enable local SDK diagnostic stderr/Logcat output. Default false.
     */
    val enableLocalLogOutput: Boolean = false,
    /** 连接质量指标回调 */
    // ── 连接质量 ──
    /** Connection quality callback: receives RTT and packet loss reports while connected. */
    // L1 quality config
    /** Quality report callback. */
    val connectionQualityCallback: ConnectionQualityCallback? = null,
    /** 质量指标上报间隔 (ms) */
    /** Quality report interval in milliseconds (default 30s) */
    /** Interval in milliseconds for reporting connection quality data. */
    /**
     * Quality report interval in milliseconds.
     * Reports are sent at most once per interval for UDP protocol.
     * Default: 30000ms (30 seconds).
     * Set to 0 to disable periodic reports.
     */
    val qualityReportIntervalMs: Long = 30_000L,
    /** 媒体进度回调 */
    // ── 媒体投屏回传 ──
    /** Media progress callback for download/update scenarios */
    // L2 QoS config
    /** Media progress callback, notified by the upper-layer player. */
    /**
     * Callback for media download/upload progress.
     * Used for OOM time prediction in streaming applications.
     */
    val mediaProgressCallback: MediaProgressCallback? = null,
    /** 是否启用容灾兜底 */
    // ── Failsafe ──
    /** Enable failsafe mode: automatically re-authenticate on SDK Key expiry. */
    // L3 fault-tolerance config
    /** Master switch for fail-safe. */
    /**
     * Enable legacy v2/fake UDP failsafe UDP routing.
     * Default: true.
     *
     * When true, v2/fake UDP response can route directly to game data nodes.
     * When false, all traffic goes through gateway forwarding.
     */
    val enableFailsafe: Boolean = true,
    /** Failsafe configuration (only used when [enableFailsafe] is true) */
    // The supplied fail-safe config is sanitized before use.
    /**
     * Failsafe configuration.
     * Used for the legacy v2/fake UDP failsafe route design.
     */
    val failsafeConfig: FailsafeConfig? = null,
    /** 是否启用安全日志上报 */
    // ── secure log-collector：encrypted secure-log report ──
    /** Enable the secure-log report (default false). */
    // Secure log report config
    /** Whether to enable secure log reporting (encrypted upload). */
    // --- Secure Log Report (optional, runtime error reporting) ---
    // The SDK POSTs runtime exceptions + cached logs to the host app's log
    // server. Payload is AES-256-GCM encrypted; authenticity is HMAC-SHA256.
    val enableSecureLogReport: Boolean = true,
    /** 安全日志上报地址 */
    /** Secure-log report endpoint. */
    /** Secure-log report endpoint */
    /**
     * Secure log report URL. May be a direct URL, a subdomain prefix or a full domain.
     */
    val secureLogReportUrl: String = "",
    /** 安全日志上报地址列表 */
    /** Ordered report endpoint list. */
    /** Multiple secure-log report endpoints for failover */
    /**
     * Deprecated compatibility field. Client configuration validation
     * ignores this value because endpoint/key/direct data are backend-delivered.
     */
    val secureLogReportUrls: List<String> = emptyList(),
    /** 上报附带的用户标识 */
    /** 用户标识 → 信封 `user_id`。 */
    /** User id carried by the secure-log report */
    /**
     * Optional stable user identifier included in secure logs.
     *
     * When null and [enableSecureLogReport] is true, the SDK falls back to the
     * current SDK client id.
     */
    val secureLogUserId: String? = null,
    /** 上报附带的客户端出口 IP */
    /** 客户端 IP → 信封 `client_ip`。 */
    /** Client IP carried by the secure-log report */
    /** User-IP extension field. */
    /**
     * Optional host-provided client IP attached to SecureLog v2 log-report metadata.
     */
    val secureLogClientIp: String? = null,
    /** 出口 IP 查询地址 */
    /** 出口 IP 自动获取的 probe URL。 */
    /** Optional IP discovery endpoint when [secureLogClientIp] is unavailable */
    /** Endpoint used to look up the client IP. */
    /**
     * Deprecated compatibility field. Client configuration validation
     * ignores this value because endpoint/key/direct data are backend-delivered.
     */
    val secureLogIpLookupUrl: String = "",
    /** 安全日志 AES 密钥 (Base64) */
    /** 客户端 AES-key 模式：每应用 base64 32-byte 对称密钥。 */
    /** Secure-log report AES key, base64-encoded */
    /**
     * Deprecated compatibility field. SecureLog keys are backend-delivered and
     * ignored if a host builds this SDK-managed value directly.
     */
    val secureLogAesKeyB64: String? = null,
    /** 安全日志 HMAC 密钥 (Base64) */
    /** 客户端 AES-key 模式：每应用 base64 32-byte HMAC 密钥。 */
    /** Secure-log report HMAC key, base64-encoded */
    val secureLogHmacKeyB64: String? = null,
    /** 是否启用 SLS 日志上报 */
    // ── SLS 日志上报 ──
    /** Enable SLS log upload */
    /**
     * Whether to enable the SLS direct log reporting channel.
     * When enabled, it obtains credentials and writes structured JSON logs directly into SLS.
     */
    // --- SLS (Aliyun Log Service) log report (optional, v2 manual/runtime exceptions) ---
    val enableSlsLogReport: Boolean = false,
    /** SLS 凭证获取地址 */
    /** SLS credential URL. */
    /**
     * SLS credential endpoint.
     * Only needs to be filled in when [WelteZaConfig.Builder.enableSlsLogReport] is true.
     */
    val slsCredentialUrl: String? = null,
    /** SLS SDK key. */
    /** SDK key used by the SLS direct-report channel. */
    val slsSdkKey: String? = null,
    /** SLS HMAC secret. */
    /** SLS direct-report HMAC secret. */
    val slsHmacSecret: String? = null,
    /** SLS 环境标识 */
    /** SLS environment name. */
    // SLS dual channel config
    /** SLS direct-report environment identifier. */
    val slsEnvironment: String = Hf8d9d0c8._se_v1("").intern(),
    /** 启动快路径开关 */
    /** Enable boot fast-path coordination. */
    /**
     * Boot fast path: cached line map plus hedged probing, connecting to whichever host responds first.
     * When disabled, falls back to the traditional HTTP scheduler flow.
     */
    // Boot Fast Path —— local cache direct-connect
    val useBootFastPath: Boolean = true,
    /** 快路径参数。CACHE_HIT 阈值 (ms) */
    /** Boot fast path: target for cache-hit startup in milliseconds. */
    /** Expected value for a boot fast-path cache hit. */
    val bootFastPathCacheHitTargetMs: Long = 50L,
    /** 快路径参数。CACHE_MISS 阈值 (ms) */
    /** Boot fast path: target for cache miss (full scheduler auth) in milliseconds. */
    /** Expected value for a boot fast-path cache miss. */
    val bootFastPathCacheMissTargetMs: Long = 1_500L,
    /** 持久快路径缓存保鲜期 (ms) */
    /** Boot fast path: cache fresh TTL in milliseconds (default 1h). */
    /** Fresh TTL for the boot line cache. Past this point data only serves as stale fallback during the [bootFastPathCacheStaleTtlMs] window. */
    /**
     * 首包优化缓存参数。
     *
     * 作用范围只限 `cachedLineSet`：用于决定是否把它视为当前启动可用的
     * 本地候选线。它不会静默替换应用已经显式配置的 `directAddr`。
     *
     * 注意：这两个参数都会按协议同时参与两类判断：
     * 1. bootstrap 阶段是否把 `cachedLineSet` 当成本地候选线；
     * 2. regionId-only 模式下在线 singboxList 失败后，是否允许回退到
     *    meta/network-sensing reuse。
     *
     * 建议始终保持满足：`staleTtl >= freshTtl`。
     */
    val bootFastPathCacheFreshTtlMs: Long = 1_800_000L,
    /** 持久快路径缓存过期期限 (ms) */
    /** Boot fast path: cache stale TTL in milliseconds (default 24h). */
    /** Stale TTL for the boot line cache. */
    val bootFastPathCacheStaleTtlMs: Long = 86_400_000L,
    /** Enable unified state machine coordination. */
    /**
     * Unified-state-machine entry point.
     */
    // Unified State Machine —— single-entry unified state machine
    val useUnifiedStateMachine: Boolean = false,
    /** 主连接故障切换阈值 (ms) */
    /**
     * Primary failover threshold: after switching to backup, retry primary after this many milliseconds.
     * Default 300000ms (5 min).
     */
    /**
     * Threshold in milliseconds before failing over from the primary line.
     */
    val primaryFailoverThresholdMs: Long = 1_000L,
    /** 备用连接数量 */
    /** Hot standby connection count (Backup Units). */
    /**
     * Number of backup connections.
     */
    val backupConnectionCount: Int = 2,
    /** Enable composite resolver chain. */
    /**
     * Whether to enable the resolver-chain layer.
     */
    // SDK-DNS Resolver chain (Layer A/B/C fallback resolution)
    //    enables subdomain generation + multi-endpoint fallback (Layer A/B/C).
    val useResolverChain: Boolean = true,
    /** SSL pin SPKI 列表 */
    /** Pinned SPKI SHA-256 fingerprint list. Format: "sha256/<base64-spki>". */
    /**
     * SPKI pin list used for TLS public key pinning.
     */
    // Real control channel (HTTPS + TLS 1.3)
    //    used for real connect/heartbeat/telemetry control plane.
    //    pinnedSpkiList=null means only the trust anchor is enforced without pin validation.
    val pinnedSpkiList: List<String>? = null,
    /** 控制通道 SNI 覆写 */
    /** Control-channel SNI hostname; default empty. */
    /**
     * SNI for the control channel. When an IP is used as the host, this value is applied to the TLS SNI.
     */
    // TLS SNI override (anti-reverse: hide real host:port from plaintext SNI)
    //    when non-null, SNI uses this value instead of directAddr/vipHost,
    //    preventing DPI/network monitors from seeing the real endpoint in plaintext SNI.
    //    null = directAddr is used as SNI.
    val controlChannelSni: String? = null,
    /** 是否允许占位 pin */
    /** 是否允许占位（空）pin。 */
    /** Allow the pinset to be empty under a validly-signed active set (default true). */
    /**
     * Test/integration-only flag: allows placeholder pins to participate in pin verification.
     */
    // Secure-by-default override.
    //    Default false: missing/placeholder pins are rejected unless the host
    //    explicitly opts into the unpinned fallback.
    val allowPlaceholderPin: Boolean = false,
    /** active_set 验签公钥 (hex) */
    /** active-set payload 验签公钥（hex）。 */
    /** Active-set signer public key, hex-encoded. */
    /**
     * Active-set signer public key (hex encoded).
     */
    // Android line-hint signature verification.
    //    16 hex chars (8 bytes) of the Ed25519 signer public key. When non-null,
    //    line hints whose signer_pk_hex does not equal it are rejected (unsigned
    //    and wrong-signer both); null (default) keeps trust-on-first-fetch.
    val activeSetSignerPublicKeyHex: String? = null,
    /** 安全日志 SPKI pin 列表 */
    /** secure log-collector 的 pinned SPKI 列表。 */
    /** Optional SPKI SHA-256 pinned fingerprint list for the secure-log report endpoints. */
    /**
     * Pin list dedicated to the secure log endpoint.
     */
    // SecureLog v2 SPKI pin list — independent trust anchor for the SecureLog
    //    path (decoupled from pinnedSpkiList which gates the main connect/heartbeat
    //    control channel).
    //    Format: same as pinnedSpkiList — Base64(SHA-256(SubjectPublicKeyInfo)).
    val secureLogPinnedSpki: List<String>? = null,
    /** 按租户的 DNS AES 密钥 (Base64) */
    // ── per-tenant DNS + image-line fallback ──
    /** 每应用 base64 32-byte AES 密钥（per-tenant DNS）。 */
    /** Per-tenant DNS AES decryption key, base64-encoded. */
    /**
     * Per-tenant DNS AES-GCM key (Base64).
     */
    /**
     * Optional per-shard shared key for server-side per-tenant DNS endpoint
     * generation. 32 bytes (AES-256-GCM) base64-encoded. null disables that layer.
     */
    val perTenantDnsAesKeyB64: String? = null,
    /** 线路签名公钥 (hex) */
    /** image-line snapshot 验签公钥 hex。 */
    /** Image line signer public key, hex-encoded. */
    /**
     * Image line signer public key (hex encoded).
     */
    /**
     * Android-only image-line seed verification. Deprecated compatibility
     * field; client configuration validation ignores this value because image-line
     * verification policy is backend-controlled.
     */
    val imageLineSignerPkHex: String? = null,
    /** SDK DNS 解析模式 */
    /** SDK DNS bootstrap 模式（默认 DIRECT）。 */
    /** SDK-layer DNS mode (default [SdkDnsMode.OFF]). */
    /**
     * SDK-side DNS resolution mode.
     */
    /**
     * How the SDK-DNS bootstrap endpoint is assembled.
     */
    /**
     * Android 本地 DIRECT overlay DNS 策略。
     */
    val sdkDnsMode: SdkDnsMode = SdkDnsMode.SYSTEM_DNS,
    /** 公共线路域名列表 */
    /** VPN_TUNNEL 模式下的公网加速入口域名。 */
    /** SDK public-line fallback domain list. */
    /**
     * Public-line domains used for the SDK-DNS bootstrap chain.
     */
    /**
     * 混合公有线路策略的线路级域名元数据。
     */
    val publicLineDomains: List<String> = emptyList(),
    /**
     * 是否开启游戏 UDP 捕获。默认关闭，避免自动拦截用户游戏配置。
     */
    val gameUdpCaptureEnabled: Boolean = false,
    /**
     * 是否把 IPv6 游戏 UDP 纳入捕获；目前才启用。
     */
    val gameUdpIpv6CaptureEnabled: Boolean = false,
    /**
     * 用户在 svgo 中配置的游戏目的 CIDR，例如 ["192.168.1.0/24"]。
     */
    val gameUdpDestinations: List<String> = emptyList(),
    /**
     * 用户在 svgo 中配置的游戏目的端口范围，例如 ["1000-2000"]。
     */
    val gameUdpPorts: List<String> = emptyList(),
    /**
     * 用户在 svgo 中配置的游戏进程包名，例如 ["com.example.game"]。
     */
    val gameUdpProcesses: List<String> = emptyList(),
    /**
     * 是否在匹配的 Android UDP socket 上显式启用 SO_REUSEADDR/SO_REUSEPORT。
     * 默认关闭，避免对用户业务 socket 语义造成可见影响。
     */
    val androidUdpSocketReuseEnabled: Boolean = false,
    /**
     * 是否在匹配的 Android UDP socket 上关闭 Gaussian64。默认保持 Android 路径不变。
     */
    val androidUdpGaussian64TxDisabled: Boolean = false,

    /**
     * 按 overlay 协议分别配置 HMAC 签名密钥。
     * 显式配置后优先使用；未配置时回退到 [appSecret]。
     */
    val udpAppSecret: String? = null,
    val tcpAppSecret: String? = null,

    /**
     * 加密资源包下载地址。
     *
     * 不显式配置时 SDK 会按远端配置地址和 SDK 内置 CDN 候选自行查找。
     */
    val bundleUrl: String? = null,

    /**
     * 可选的资源包公钥覆盖（URL-safe Base64，RAW Ed25519 32B）。
     */
    val bundlePublicKey: String? = null,

    /**
     * 自动刷新 DNS only 的线路缓存，避免缓存长期停留在启动时状态。
     * 默认 1 小时，设置为 0 可关闭自动刷新。
     */
    val lineSetRefreshInterval: Long = 3_600_000L,

    /**
     * 用户回到前台时，若线路缓存超过该时间则请求一次 refresh_lines=true。
     * 设置为 0 可关闭前台刷新。
     */
    val foregroundRefreshStaleAfter: Long = 900_000L,

    /**
     * App 重启后读取上次线路缓存包优化启动路径，避免阻塞首包。
     */
    val useCachedLinesOnStartup: Boolean = true,
) {

    companion object {
        const val LOCAL_ENVELOPE_INSTANCE_DB_ID: String = ""

        const val LOCAL_ENVELOPE_TENANT: String = ""

        private val jsonParser = Json {
            encodeDefaults = false
            ignoreUnknownKeys = true
            isLenient = true
        }

        private val prettyJson = Json {
            encodeDefaults = true
            ignoreUnknownKeys = true
            isLenient = true
            prettyPrint = true
        }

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
            return WelteZaConfig(sdkKey = "offline-test", instanceId = "offline-test",
                cdnUrl = if (isHttp) address else null, directAddr = if (isHttp) null else address)
        }

        // Default scheduler URL.
        val DEFAULT_SCHEDULER_URL: String = Hf8d9d0c8._se_v1("").intern()

        fun Builder(appContext: android.content.Context): Builder {
            val builder = Builder()
            io.welteza.sdk.android.VuioyAndroidBridgeNative.installAndroidLifecycle(appContext)
            return builder.disconnectInBackground(false)
        }

        private fun buildConfigFromEncoded(cfg: io.welteza.sdk.EncodedConfigJson): WelteZaConfig {
            // cfg.f 缺失时调度与 CDN 地址列表为空
            val schedulerUrls = cfg.f?.s ?: emptyList()
            val cdnUrls = cfg.f?.c ?: emptyList()
            val dnsTxtDomains = if (cfg.enableDnsTxtDiscovery == false) emptyList()
            else cfg.f?.n ?: FailsafeConfig.DEFAULT_DNS_TXT_DOMAINS
            val environment = cfg.ev ?: cfg.f?.v
            // Top-level wsFailsafe wins over cfg.f.wsFailsafe; empty lists count as absent.
            val wsDnsTxtDomains = cfg.wsFailsafe?.n?.takeIf { it.isNotEmpty() }
                ?: cfg.f?.wsFailsafe?.n?.takeIf { it.isNotEmpty() }
                ?: FailsafeConfig.DEFAULT_WS_DNS_TXT_DOMAINS
            val fc: FailsafeConfig? = if (cfg.f == null && cfg.wsFailsafe == null) null else {
                val f = cfg.f
                val directConnFromCfg = f?.d?.let { dc ->
                    DirectConnectConfig(
                        udpAddresses = dc.u ?: emptyList(),
                        tcpAddresses = dc.t ?: emptyList(),
                    )
                }
                FailsafeConfig(
                    schedulerUrls = schedulerUrls,
                    cdnUrls = cdnUrls,
                    dnsTxtDomains = dnsTxtDomains,
                    wsDnsTxtDomains = wsDnsTxtDomains,
                    environment = environment,
                    retryCount = cfg.o?.rc ?: FailsafeConfig.DEFAULT_RETRY_COUNT,
                    retryDelayMs = cfg.o?.rd ?: FailsafeConfig.DEFAULT_RETRY_DELAY_MS,
                    pathCHedgeDelayMs = cfg.o?.pathCHedgeDelayMs ?: FailsafeConfig.DEFAULT_PATHC_HEDGE_DELAY_MS,
                    directConnect = directConnFromCfg,
                    discreteSeedNodes = f?.toDiscreteSeedNodes() ?: emptyList(),
                )
            }
            val protocol: Protocol = when (cfg.p?.lowercase(Locale.getDefault())) {
                Hf8d9d0c8._se_v1("").intern() -> Protocol.TCP
                else -> Protocol.UDP
            }
            val logLevel: LogLevel = try {
                cfg.l?.let { LogLevel.valueOf(it.uppercase(Locale.getDefault())) } ?: LogLevel.NONE
            } catch (_: Exception) { LogLevel.NONE }
            // fresh/stale TTL 支持长短两种键名,长键优先
            val bootFastPathCacheFreshTtlMs = cfg.o?.bootFastPathCacheFreshTtlMs
                ?: cfg.o?.bootFastPathCacheFreshTtlMsShort
                ?: 1_800_000L
            val bootFastPathCacheStaleTtlMs = cfg.o?.bootFastPathCacheStaleTtlMs
                ?: cfg.o?.bootFastPathCacheStaleTtlMsShort
                ?: 86_400_000L
            val config = WelteZaConfig(
                sdkKey = cfg.k,
                instanceId = cfg.i,
                protocol = protocol,
                appSecret = cfg.a,
                schedulerUrl = schedulerUrls.firstOrNull() ?: "",
                cdnUrl = cdnUrls.firstOrNull(),
                timeout = cfg.t ?: 5000L,
                retryCount = cfg.o?.rc ?: 3,
                retryDelay = cfg.o?.rd ?: 100L,
                enableSigning = cfg.o?.sg ?: true,
                refreshInterval = cfg.o?.ri ?: 300_000L,
                reconnectBackoff = cfg.o?.rb ?: 1000L,
                maxReconnect = cfg.o?.mr ?: 5,
                enableIPv6 = cfg.o?.v6 ?: true,
                logLevel = logLevel,
                enableFailsafe = cfg.f?.e ?: true,
                failsafeConfig = fc,
                enableSlsLogReport = cfg.slsEnabled ?: false,
                slsCredentialUrl = cfg.slsCredentialUrl,
                slsSdkKey = cfg.slsSdkKey,
                slsHmacSecret = cfg.slsHmacSecret,
                slsEnvironment = cfg.slsEnvironment ?: Hf8d9d0c8._se_v1("").intern(),
                useBootFastPath = cfg.useBootFastPath ?: true,
                bootFastPathCacheHitTargetMs = cfg.bootFastPathCacheHitTargetMs ?: 50L,
                bootFastPathCacheMissTargetMs = cfg.bootFastPathCacheMissTargetMs ?: 1500L,
                bootFastPathCacheFreshTtlMs = bootFastPathCacheFreshTtlMs,
                bootFastPathCacheStaleTtlMs = bootFastPathCacheStaleTtlMs,
                useUnifiedStateMachine = cfg.useUnifiedStateMachine ?: false,
                primaryFailoverThresholdMs = cfg.primaryFailoverThresholdMs ?: 1000L,
                backupConnectionCount = cfg.backupConnectionCount ?: 2,
                useResolverChain = cfg.useResolverChain ?: true,
                pinnedSpkiList = cfg.spkiPins,
                controlChannelSni = cfg.ccSni,
                activeSetSignerPublicKeyHex = cfg.activeSetSignerPkHex,
                secureLogPinnedSpki = cfg.secureLogSpkiPins,
                perTenantDnsAesKeyB64 = cfg.perTenantDnsAesKeyB64,
                imageLineSignerPkHex = cfg.imageLineSignerPkHex,
                sdkDnsMode = SdkDnsMode.parse(cfg.sdkDnsMode),
                publicLineDomains = cfg.publicLineDomains
                    ?: cfg.pl
                    ?: emptyList<String>(),
            )
            config.bootSeedFastPathEnabled = cfg.bootSeedFastPathEnabled ?: true
            config.bootSeedObserve = cfg.bootSeedObserve ?: false
            config.seedFetchEnabled = cfg.seedFetchEnabled ?: true
            config.seedFetchObserve = cfg.seedFetchObserve ?: false
            config.seedFetchEndpoints = cfg.seedFetchEndpoints ?: emptyList()
            // 空白 key 视为未配置
            config.seedFetchKey = cfg.seedFetchKey?.takeIf { !it.isBlank() }
            config.seedFetchOpportunisticCooldownMs = cfg.seedFetchOpportunisticCooldownMs ?: 21_600_000L
            config.seedFetchFaultModeCooldownMs = cfg.seedFetchFaultModeCooldownMs ?: 600_000L
            config.seedFetchMaxBackoffAttempts = cfg.seedFetchMaxBackoffAttempts ?: 5
            cfg.gsctAuthorityFallbackEnabled?.let { config.gsctAuthorityFallbackEnabled = it }
            return config
        }

        // Zeroes the gzip OS byte so identical payloads produce identical headers.
        private fun canonicalizeGzipHeader(buf: ByteArray): ByteArray {
            if (buf.size < 10) return buf
            if (buf[0] != 0x1f.toByte() || buf[1] != 0x8b.toByte() || buf[2] != 0x08.toByte()) return buf
            buf[9] = 0x00
            return buf
        }

        private fun ipv4ToLongOrNull(host: String): Long? {
            val segments = host.split(*charArrayOf())
            if (segments.size != 4) return null
            var value = 0L
            segments.forEach { segment ->
                if (segment.isEmpty() || segment.length > 3) return null
                if (!segment.all { it in '0'..'9' }) return null
                val octet = segment.toIntOrNull() ?: return null
                if (octet !in 0..255) return null
                value = (value shl 8) or octet.toLong()
            }
            return value
        }

        private fun splitEncodedEnvelope(encoded: String): String {
            val parts = encoded.split(Hf8d9d0c8._se_v1("").intern(), limit = 3)
            require(parts.size == 3) { Hf8d9d0c8._se_v1("").intern() }
            require(parts[0].isNotEmpty()) { Hf8d9d0c8._se_v1("").intern() }
            validateInstanceDbId(parts[1])
            return parts[2]
        }

        fun decodeToReadableJson(encoded: String): String {
            require(encoded.isNotBlank()) { Hf8d9d0c8._se_v1("").intern() }
            val encodedEnvelope = splitEncodedEnvelope(encoded)

            val gzipBytes = try {
                Base64.getUrlDecoder().decode(encodedEnvelope)
            } catch (throwable: Exception) {
                throw IllegalArgumentException(Hf8d9d0c8._se_v1("").intern() + throwable.message)
            }

            val rawJson = try {
                ByteArrayInputStream(gzipBytes).use { bytesIn ->
                    GZIPInputStream(bytesIn).use { gzipIn ->
                        ByteArrayOutputStream().use { bytesOut ->
                            gzipIn.copyTo(bytesOut)
                            bytesOut.toString(Charsets.UTF_8.name())
                        }
                    }
                }
            } catch (throwable: Exception) {
                throw IllegalArgumentException(Hf8d9d0c8._se_v1("").intern() + throwable.message)
            }

            val sourceConfig = try {
                jsonParser.decodeFromString(io.welteza.sdk.EncodedConfigJson.serializer(), rawJson)
            } catch (throwable: Exception) {
                throw IllegalArgumentException(Hf8d9d0c8._se_v1("").intern() + throwable.message)
            }

            val environment = sourceConfig.ev
                ?: sourceConfig.f?.v
                ?: ""
            val readableConfig = ReadableConfigJson(
                version = sourceConfig.v,
                instance_id = sourceConfig.i,
                sdk_key = sourceConfig.k,
                protocol = sourceConfig.p ?: Hf8d9d0c8._se_v1("").intern(),
                app_secret = sourceConfig.a ?: "",
                timeout = sourceConfig.t ?: 5_000L,
                log_level = sourceConfig.l ?: Hf8d9d0c8._se_v1("").intern(),
                sdk_dns_mode = SdkDnsMode.parse(sourceConfig.sdkDnsMode).wireValue,
                public_line_domains = sourceConfig.publicLineDomains
                    ?: sourceConfig.pl
                    ?: emptyList(),
                environment = environment,
                failsafe = sourceConfig.f?.let { failsafe ->
                    ReadableFailsafeJson(
                        enabled = failsafe.e,
                        scheduler_urls = failsafe.s ?: emptyList(),
                        cdn_urls = failsafe.c ?: emptyList(),
                        dns_txt_domains = failsafe.n ?: emptyList(),
                        environment = environment,
                        direct_connect = failsafe.d?.let { direct ->
                            ReadableDirectConnectJson(
                                u = direct.u ?: emptyList(),
                                t = direct.t ?: emptyList(),
                            )
                        },
                        edge_nodes = failsafe.eg?.let { edgeNodes ->
                            ReadableEdgeNodesJson(
                                version = edgeNodes.version,
                                ttl_seconds = edgeNodes.ttl_seconds,
                                entries = edgeNodes.entries.map { entry ->
                                    ReadableEdgeNodeEntryJson(
                                        addr = entry.addr,
                                        region = entry.region,
                                    )
                                },
                            )
                        },
                    )
                },
                options = sourceConfig.o?.let { options ->
                    ReadableOptionsJson(
                        sg = options.sg ?: true,
                        rc = options.rc ?: 3,
                        rd = options.rd ?: 100L,
                        rb = options.rb ?: 1_000L,
                        mr = options.mr ?: 5,
                        ri = options.ri ?: 300_000L,
                        v6 = options.v6 ?: true,
                    )
                },
            )
            return prettyJson.encodeToString(ReadableConfigJson.serializer(), readableConfig)
        }

        /**
         * 单实例走当前配置对应 protocol；
         * 多实例模式不支持此方法，直接抛出 UnsupportedOperationException。
         */
        internal fun encodeForNative(config: WelteZaConfig): String {
            if (config.isMultiInstanceMode()) {
                throw UnsupportedOperationException(
                    Hf8d9d0c8._se_v1("").intern()
                )
            }
            return encodeForNative(config, config.protocol)
        }

        internal fun encodeForNative(
            config: WelteZaConfig,
            selectedProtocol: Protocol
        ): String {
            val (serverHost, serverPort) = nativeIdentityFor(config, selectedProtocol)
            val fs = config.failsafeConfig
            val schedulerUrls =
                (
                    fs?.schedulerUrls.orEmpty() +
                        listOfNotNull(config.schedulerUrl.takeIf { it.isNotBlank() })
                    ).distinct()
            val cdnUrls =
                (
                    fs?.cdnUrls.orEmpty() +
                        listOfNotNull(config.cdnUrl?.takeIf { it.isNotBlank() })
                    ).distinct()
            val dnsTxtDomains = (fs?.dnsTxtDomains ?: emptyList()).distinct()
            val wsDnsTxtDomains =
                (fs?.wsDnsTxtDomains ?: emptyList()).distinct()
            val discreteSeedNodes = (fs?.discreteSeedNodes ?: emptyList())
                .mapNotNull { node ->
                    val packedHost = ipv4ToLongOrNull(node.host) ?: return@mapNotNull null
                    EncodedDiscreteSeedJson(
                        host = packedHost,
                        dataPort = node.dataPort.takeIf { it in 1..65535 },
                        controlPort = node.controlPort.takeIf { it in 1..65535 },
                        region = node.region.takeIf { it.isNotEmpty() }
                    )
                }
            val directConnect = fs?.directConnect
            val directConnectUdpAddresses =
                (
                    directConnect?.udpAddresses.orEmpty() +
                        listOfNotNull(config.directAddr?.takeIf { it.isNotBlank() })
                    ).distinct()
            val directConnectTcpAddresses =
                (
                    directConnect?.tcpAddresses.orEmpty() +
                        listOfNotNull(config.directAddr?.takeIf { it.isNotBlank() })
                    ).distinct()
            val encodedDirectConnect =
                if (directConnectUdpAddresses.isEmpty() && directConnectTcpAddresses.isEmpty()) {
                    null
                } else {
                    EncodedDirectConnectJson(
                        udpAddresses = directConnectUdpAddresses.takeIf { it.isNotEmpty() },
                        tcpAddresses = directConnectTcpAddresses.takeIf { it.isNotEmpty() }
                    )
                }
            val payload =
                EncodedConfigJson(
                    version = 1,
                    serverHost = serverHost,
                    serverPort = serverPort,
                    protocol = selectedProtocol.name.lowercase(Locale.US),
                    appSecret = config.appSecret,
                    timeoutSec = config.timeout,
                    logLevel = config.logLevel.name,
                    traffic = fs?.environment,
                    failsafe =
                        EncodedFailsafeJson(
                            enabled = config.enableFailsafe,
                            schedulerUrls = schedulerUrls.takeIf { it.isNotEmpty() },
                            cdnUrls = cdnUrls.takeIf { it.isNotEmpty() },
                            dnsTxtDomains = dnsTxtDomains.takeIf { it.isNotEmpty() },
                            environment = fs?.environment,
                            directConnect = encodedDirectConnect,
                            discreteSeedNodes = discreteSeedNodes.takeIf { it.isNotEmpty() }
                        ),
                    options =
                        EncodedOptionsJson(
                            enableSigning = config.enableSigning,
                            retryCount = config.retryCount,
                            retryDelay = config.retryDelay,
                            reconnectBackoff = config.reconnectBackoff,
                            maxReconnect = config.maxReconnect,
                            refreshInterval = config.refreshInterval,
                            enableIPv6 = config.enableIPv6,
                            pathCHedgeDelayMs = fs?.pathCHedgeDelayMs,
                            bootFastPathCacheFreshTtlMs = config.bootFastPathCacheFreshTtlMs,
                            bootFastPathCacheStaleTtlMs = config.bootFastPathCacheStaleTtlMs
                        ),
                    pinnedSpkis = config.pinnedSpkiList,
                    controlChannelSni = config.controlChannelSni,
                    activeSetSignerPk = config.activeSetSignerPublicKeyHex,
                    useBootFastPath = config.useBootFastPath,
                    useResolverChain = config.useResolverChain,
                    useFailsafe = config.enableFailsafe && (fs == null || dnsTxtDomains.isNotEmpty()),
                    bootFastPathCacheHitTargetMs = config.bootFastPathCacheHitTargetMs,
                    bootFastPathCacheMissTargetMs = config.bootFastPathCacheMissTargetMs,
                    sdkDnsMode = config.sdkDnsMode.wireValue,
                    seedFetchEnabled = config.seedFetchEnabled,
                    seedFetchObserve = config.seedFetchObserve,
                    seedFetchEndpoints = config.seedFetchEndpoints.takeIf { it.isNotEmpty() },
                    seedFetchKey = config.seedFetchKey?.takeIf { it.isNotBlank() },
                    seedFetchOpportunisticCooldownMs = config.seedFetchOpportunisticCooldownMs,
                    seedFetchFaultModeCooldownMs = config.seedFetchFaultModeCooldownMs,
                    seedFetchMaxBackoffAttempts = config.seedFetchMaxBackoffAttempts,
                    wsDnsTxtFailsafe =
                        if (wsDnsTxtDomains.isEmpty()) null else EncodedWsFailsafeJson(wsDnsTxtDomains),
                    bootSeedFastPathEnabled = config.bootSeedFastPathEnabled,
                    bootSeedObserve = config.bootSeedObserve,
                    publicLineDomains = config.publicLineDomains,
                    secureLogPinnedSpki = config.secureLogPinnedSpki,
                    perTenantDnsAesKeyB64 = config.perTenantDnsAesKeyB64,
                    imageLineSignerPkHex = config.imageLineSignerPkHex,
                    enableSlsLogReport = true.takeIf { config.enableSlsLogReport },
                    slsCredentialUrl = config.slsCredentialUrl.takeIf { config.enableSlsLogReport },
                    slsSdkKey = config.slsSdkKey.takeIf { config.enableSlsLogReport },
                    slsHmacSecret = config.slsHmacSecret.takeIf { config.enableSlsLogReport },
                    slsEnvironment = config.slsEnvironment.takeIf { config.enableSlsLogReport },
                    gsctAuthorityFallbackEnabled = config.gsctAuthorityFallbackEnabled,
                    useUnifiedStateMachine = config.useUnifiedStateMachine,
                    primaryFailoverThresholdMs = config.primaryFailoverThresholdMs,
                    backupConnectionCount = config.backupConnectionCount
                )
            val jsonBytes = jsonParser.encodeToString(EncodedConfigJson.serializer(), payload).toByteArray(Charsets.UTF_8)
            val compressed = ByteArrayOutputStream().use { bytesOut ->
                GZIPOutputStream(bytesOut).use { it.write(jsonBytes) }
                canonicalizeGzipHeader(bytesOut.toByteArray())
            }
            return Hf8d9d0c8._se_v1("").intern() + Base64.getUrlEncoder().withoutPadding().encodeToString(compressed)
        }

        internal fun encodeForNativeBothPair(
            config: WelteZaConfig
        ): Pair<String, String?> {
            val udpIdentity = nativeIdentityFor(config, Protocol.UDP)
            val tcpIdentity = nativeIdentityFor(config, Protocol.TCP)
            val udpJson = encodeForNative(config, Protocol.UDP)
            return if (udpIdentity == tcpIdentity) {
                udpJson to null
            } else {
                udpJson to encodeForNative(config, Protocol.TCP)
            }
        }

        fun fromAssets(
            context: Context,
            filename: String
        ): WelteZaConfig {
            val jsonString =
                context.assets.open(filename).bufferedReader().use { it.readText() }
            return fromJson(jsonString)
        }

        /**
         * 从编码的 gzip 配置解析为配置对象。
         *
         * Splits the envelope, decodes URL-safe base64, gunzips and parses the JSON.
         */
        fun fromEncodedString(encoded: String): WelteZaConfig {
            require(encoded.isNotBlank()) { Hf8d9d0c8._se_v1("").intern() }

            val decoded = splitEncodedEnvelope(encoded)
            val compressed = try {
                Base64.getUrlDecoder().decode(decoded)
            } catch (error: Exception) {
                throw IllegalArgumentException(Hf8d9d0c8._se_v1("").intern() + error.message)
            }
            val json = try {
                ByteArrayInputStream(compressed).use { input ->
                    GZIPInputStream(input).use { gzip ->
                        ByteArrayOutputStream().use { output ->
                            gzip.copyTo(output)
                            output.toString(Charsets.UTF_8.name())
                        }
                    }
                }
            } catch (error: Exception) {
                throw IllegalArgumentException(Hf8d9d0c8._se_v1("").intern() + error.message)
            }
            val cfg = try {
                jsonParser.decodeFromString(io.welteza.sdk.EncodedConfigJson.serializer(), json)
            } catch (error: Exception) {
                throw IllegalArgumentException(Hf8d9d0c8._se_v1("").intern() + error.message)
            }
            return buildConfigFromEncoded(cfg)
        }

        /**
         * Build a UDP configuration from one UDP encoded config and
         * one TCP encoded config (parsed independently via
         * [fromEncodedString]). The TCP config contributes its
         * instance id and SDK key; every other setting is taken
         * from the UDP config.
         */
        fun fromEncodedStrings(udpEncoded: String, tcpEncoded: String): WelteZaConfig {
            val udpCfg = fromEncodedString(udpEncoded)
            val tcpCfg = fromEncodedString(tcpEncoded)
            require(udpCfg.protocol == Protocol.UDP) {
                Hf8d9d0c8._se_v1("").intern()
            }
            require(tcpCfg.protocol == Protocol.TCP) {
                Hf8d9d0c8._se_v1("").intern()
            }
            val udpInstanceId = udpCfg.instanceId ?: udpCfg.udpInstanceId
            val tcpInstanceId = tcpCfg.instanceId ?: tcpCfg.tcpInstanceId
            require(!udpInstanceId.isNullOrBlank()) {
                Hf8d9d0c8._se_v1("").intern()
            }
            require(!tcpInstanceId.isNullOrBlank()) {
                Hf8d9d0c8._se_v1("").intern()
            }
            require(tcpCfg.sdkKey.isNotBlank()) {
                Hf8d9d0c8._se_v1("").intern()
            }
            return WelteZaConfig(
                instanceId = null,
                protocol = Protocol.UDP,
                udpInstanceId = udpInstanceId,
                tcpInstanceId = tcpInstanceId,
                tcpSdkKey = tcpCfg.sdkKey,

                // Shared
                sdkKey = udpCfg.sdkKey,
                appSecret = udpCfg.appSecret,
                schedulerUrl = udpCfg.schedulerUrl,
                cdnUrl = udpCfg.cdnUrl,
                directAddr = udpCfg.directAddr,
                timeout = udpCfg.timeout,
                retryCount = udpCfg.retryCount,
                retryDelay = udpCfg.retryDelay,
                enableSigning = udpCfg.enableSigning,
                refreshInterval = udpCfg.refreshInterval,
                reconnectBackoff = udpCfg.reconnectBackoff,
                maxReconnect = udpCfg.maxReconnect,
                enableIPv6 = udpCfg.enableIPv6,
                sdkDnsMode = udpCfg.sdkDnsMode,
                bootFastPathCacheFreshTtlMs = udpCfg.bootFastPathCacheFreshTtlMs,
                bootFastPathCacheStaleTtlMs = udpCfg.bootFastPathCacheStaleTtlMs,
                disconnectInBackground = udpCfg.disconnectInBackground,
                logLevel = udpCfg.logLevel,
                enableFailsafe = udpCfg.enableFailsafe,
                failsafeConfig = udpCfg.failsafeConfig,
                enableSlsLogReport = udpCfg.enableSlsLogReport,
                slsCredentialUrl = udpCfg.slsCredentialUrl,
                slsSdkKey = udpCfg.slsSdkKey,
                slsHmacSecret = udpCfg.slsHmacSecret,
                slsEnvironment = udpCfg.slsEnvironment,
                useUnifiedStateMachine = udpCfg.useUnifiedStateMachine,
                primaryFailoverThresholdMs = udpCfg.primaryFailoverThresholdMs,
                backupConnectionCount = udpCfg.backupConnectionCount,
                useResolverChain = udpCfg.useResolverChain,
                pinnedSpkiList = udpCfg.pinnedSpkiList,
                controlChannelSni = udpCfg.controlChannelSni,
                allowPlaceholderPin = udpCfg.allowPlaceholderPin,
                activeSetSignerPublicKeyHex = udpCfg.activeSetSignerPublicKeyHex,
                secureLogPinnedSpki = udpCfg.secureLogPinnedSpki,
                perTenantDnsAesKeyB64 = udpCfg.perTenantDnsAesKeyB64,
                imageLineSignerPkHex = udpCfg.imageLineSignerPkHex,
                publicLineDomains = udpCfg.publicLineDomains,
            ).apply {
                // Seed-fetch settings are copied from the UDP config.
                seedFetchEnabled = udpCfg.seedFetchEnabled
                seedFetchObserve = udpCfg.seedFetchObserve
                seedFetchEndpoints = udpCfg.seedFetchEndpoints
                seedFetchKey = udpCfg.seedFetchKey
                seedFetchOpportunisticCooldownMs = udpCfg.seedFetchOpportunisticCooldownMs
                seedFetchFaultModeCooldownMs = udpCfg.seedFetchFaultModeCooldownMs
                gsctAuthorityFallbackEnabled = udpCfg.gsctAuthorityFallbackEnabled
                seedFetchMaxBackoffAttempts = udpCfg.seedFetchMaxBackoffAttempts
            }
        }

        fun fromJson(jsonString: String): WelteZaConfig {
            val parsed = jsonParser.decodeFromString(ConfigJson.serializer(), jsonString)

            val config = WelteZaConfig(
                sdkKey = parsed.sdkKey,
                instanceId = parsed.instanceId,
                protocol = parsed.protocol?.let { Protocol.valueOf(it.toUpperCase()) } ?: Protocol.UDP,
                udpInstanceId = parsed.udpInstanceId,
                tcpInstanceId = parsed.tcpInstanceId,
                appSecret = parsed.appSecret,
                schedulerUrl = parsed.schedulerUrl ?: Hf8d9d0c8._se_v1("").intern(),
                cdnUrl = parsed.cdnUrl,
                directAddr = parsed.directAddr,
                timeout = parsed.timeout ?: 5000,
                retryCount = parsed.retryCount ?: 3,
                retryDelay = parsed.retryDelay ?: 100,
                enableSigning = parsed.enableSigning ?: true,
                refreshInterval = parsed.refreshInterval ?: 300000,
                reconnectBackoff = parsed.reconnectBackoff ?: 1000,
                maxReconnect = parsed.maxReconnect ?: 5,
                enableIPv6 = parsed.enableIPv6 ?: true,
                disconnectInBackground = parsed.disconnectInBackground ?: false,
                logLevel = parsed.logLevel?.let { LogLevel.valueOf(it.toUpperCase()) } ?: LogLevel.NONE,
                bootFastPathCacheFreshTtlMs = parsed.bootFastPathCacheFreshTtlMs
                    ?: 1_800_000L,
                bootFastPathCacheStaleTtlMs = parsed.bootFastPathCacheStaleTtlMs
                    ?: 86_400_000L,
                sdkDnsMode = SdkDnsMode.parse(parsed.sdkDnsMode),
                publicLineDomains = parsed.publicLineDomains ?: emptyList()
            )
            config.bootSeedFastPathEnabled = parsed.bootSeedFastPathEnabled ?: true
            config.bootSeedObserve = parsed.bootSeedObserve ?: false
            config.seedFetchEnabled = parsed.seedFetchEnabled ?: true
            config.seedFetchObserve = parsed.seedFetchObserve ?: false
            config.seedFetchEndpoints = parsed.seedFetchEndpoints ?: emptyList()
            config.seedFetchKey = parsed.seedFetchKey?.takeIf { it.isNotBlank() }
            config.seedFetchOpportunisticCooldownMs = parsed.seedFetchOpportunisticCooldownMs ?: (6 * 3_600_000L)
            config.seedFetchFaultModeCooldownMs = parsed.seedFetchFaultModeCooldownMs ?: (10 * 60_000L)
            config.seedFetchMaxBackoffAttempts = parsed.seedFetchMaxBackoffAttempts ?: 5
            parsed.gsctAuthorityFallbackEnabled?.let { enabled ->
                config.gsctAuthorityFallbackEnabled = enabled
            }
            return config
        }

        internal fun nativeIdentityFor(config: WelteZaConfig, selectedProtocol: Protocol): Pair<String, String> {
            if (config.isMultiInstanceMode()) {
                val instanceId = when (selectedProtocol) {
                    Protocol.UDP -> config.udpInstanceId
                    Protocol.TCP -> config.tcpInstanceId
                }
                if (instanceId.isNullOrBlank()) {
                    throw IllegalArgumentException(
                        Hf8d9d0c8._se_v1("").intern() + selectedProtocol.name + Hf8d9d0c8._se_v1("").intern()
                    )
                }
                val key = when (selectedProtocol) {
                    Protocol.UDP -> config.sdkKey
                    Protocol.TCP -> config.tcpSdkKey ?: config.sdkKey
                }
                if (key.isNullOrBlank()) {
                    throw IllegalArgumentException(
                        Hf8d9d0c8._se_v1("").intern() + selectedProtocol.name + Hf8d9d0c8._se_v1("").intern()
                    )
                }
                return instanceId to key
            }
            if (config.isDirectMode() || config.protocol == selectedProtocol) {
                val instanceId = config.instanceId ?: Hf8d9d0c8._se_v1("").intern()
                if (instanceId.isBlank()) {
                    throw IllegalArgumentException(Hf8d9d0c8._se_v1("").intern())
                }
                return instanceId to config.sdkKey
            }
            throw IllegalArgumentException(
                Hf8d9d0c8._se_v1("").intern() + config.protocol.name + Hf8d9d0c8._se_v1("").intern() +
                    Hf8d9d0c8._se_v1("").intern() + selectedProtocol.name + Hf8d9d0c8._se_v1("").intern()
            )
        }

        internal fun validateInstanceDbId(instanceIdText: String) {
            require(instanceIdText.isNotEmpty()) {
                Hf8d9d0c8._se_v1("").intern()
            }
            require(instanceIdText.all { it in '0'..'9' }) {
                Hf8d9d0c8._se_v1("").intern() + instanceIdText + Hf8d9d0c8._se_v1("").intern()
            }
            require(instanceIdText.length == 1 || instanceIdText[0] != '0') {
                Hf8d9d0c8._se_v1("").intern() + instanceIdText + Hf8d9d0c8._se_v1("").intern()
            }
            require(instanceIdText.length <= 19) {
                Hf8d9d0c8._se_v1("").intern() + instanceIdText + Hf8d9d0c8._se_v1("").intern()
            }
            require(instanceIdText.toLong() > 0L) {
                Hf8d9d0c8._se_v1("").intern() + instanceIdText + Hf8d9d0c8._se_v1("").intern()
            }
        }
    }

    /** Verbose boot-seed logging gate (default false). */
    private var bootSeedObserve: Boolean = false
    /** Optional seed-fetch key. */
    private var seedFetchKey: String? = null
    /** Observe seed fetch outcomes. */
    private var seedFetchObserve: Boolean = false
    /** Opt-in to the bootstrap seed-fetch fallback. */
    private var seedFetchEnabled: Boolean
    /** Runtime bootstrap endpoints for the seed-fetch fallback; empty leaves it inert. */
    private var seedFetchEndpoints: List<String>
    /** Minimum interval (ms) between opportunistic seed re-fetches. */
    private var seedFetchOpportunisticCooldownMs: Long
    /** Minimum interval (ms) between fault-mode-triggered seed re-fetch attempts. */
    private var seedFetchFaultModeCooldownMs: Long
    /** Maximum consecutive failed bootstrap attempts. */
    private var seedFetchMaxBackoffAttempts: Int
    /** Enable the seed fast path. */
    private var bootSeedFastPathEnabled: Boolean
    /** Enable the GSCT authority fallback. */
    private var gsctAuthorityFallbackEnabled: Boolean

    init {
        require(instanceId != null || udpInstanceId != null || tcpInstanceId != null || directAddr != null) {
                Hf8d9d0c8._se_v1("").intern()
        }
        require(sdkKey.isNotBlank()) {
                Hf8d9d0c8._se_v1("").intern()
        }
        WelteZaLogger.configure(logLevel, logger, enableLocalLogOutput)
        MediaProgressDispatcher.arm(mediaProgressCallback)
        this.seedFetchEnabled = true
        this.seedFetchEndpoints = emptyList()
        // 6 小时
        this.seedFetchOpportunisticCooldownMs = 21_600_000L
        // 10 分钟
        this.seedFetchFaultModeCooldownMs = 600_000L
        this.seedFetchMaxBackoffAttempts = 5
        this.bootSeedFastPathEnabled = true
        this.gsctAuthorityFallbackEnabled = true
    }
    fun getSeedFetchKey(): String? {
        return this.seedFetchKey
    }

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

    @Serializable
    private data class EncodedConfigJson(
        val version: Int,
        val serverHost: String,
        val serverPort: String,
        val protocol: String,
        val appSecret: String?,
        val timeoutSec: Long?,
        val logLevel: String,
        val traffic: String?,
        val failsafe: EncodedFailsafeJson? = null,
        val options: EncodedOptionsJson,
        val pinnedSpkis: List<String>? = null,
        val controlChannelSni: String? = null,
        val activeSetSignerPk: String? = null,
        val useBootFastPath: Boolean? = null,
        val useResolverChain: Boolean? = null,
        val useFailsafe: Boolean? = null,
        val bootFastPathCacheHitTargetMs: Long? = null,
        val bootFastPathCacheMissTargetMs: Long? = null,
        val sdkDnsMode: String? = null,
        val seedFetchEnabled: Boolean? = null,
        val seedFetchObserve: Boolean? = null,
        val seedFetchEndpoints: List<String>? = null,
        val seedFetchKey: String? = null,
        val seedFetchOpportunisticCooldownMs: Long? = null,
        val seedFetchFaultModeCooldownMs: Long? = null,
        val seedFetchMaxBackoffAttempts: Int? = null,
        val wsDnsTxtFailsafe: EncodedWsFailsafeJson? = null,
        val bootSeedFastPathEnabled: Boolean? = null,
        val bootSeedObserve: Boolean? = null,
        val publicLineDomains: List<String>? = null,
        val publicLinePublicKeyHex: String? = null,
        val secureLogPinnedSpki: List<String>? = null,
        val perTenantDnsAesKeyB64: String? = null,
        val imageLineSignerPkHex: String? = null,
        val enableSlsLogReport: Boolean? = null,
        val slsCredentialUrl: String? = null,
        val slsSdkKey: String? = null,
        val slsHmacSecret: String? = null,
        val slsEnvironment: String? = null,
        val gsctAuthorityFallbackEnabled: Boolean? = null,
        val useUnifiedStateMachine: Boolean? = null,
        val primaryFailoverThresholdMs: Long? = null,
        val backupConnectionCount: Int? = null
    )

    @Serializable
    private data class EncodedFailsafeJson(
        val enabled: Boolean,
        val schedulerUrls: List<String>? = null,
        val cdnUrls: List<String>? = null,
        val dnsTxtDomains: List<String>? = null,
        val ampMaxRetryMs: Long? = null,
        val environment: String? = null,
        val directConnect: EncodedDirectConnectJson? = null,
        val resolverDohBootstrapIps: List<String>? = null,
        val discreteSeedNodes: List<EncodedDiscreteSeedJson>? = null,
        val controlPoints: List<String>? = null,
        val pathCHedgeDelayMs: Long? = null,
        val controlChannelSni: String? = null
    )

    @Serializable
    private data class EncodedDiscreteSeedJson(
        val host: Long,
        val dataPort: Int? = null,
        val controlPort: Int? = null,
        val region: String? = null
    )

    @Serializable
    private data class EncodedDirectConnectJson(
        val udpAddresses: List<String>? = null,
        val tcpAddresses: List<String>? = null
    )

    @Serializable
    private data class EncodedWsFailsafeJson(
        val domains: List<String>
    )

    @Serializable
    private data class EncodedOptionsJson(
        val enableSigning: Boolean?,
        val retryCount: Int?,
        val retryDelay: Long?,
        val reconnectBackoff: Long?,
        val maxReconnect: Int?,
        val refreshInterval: Long?,
        val enableIPv6: Boolean?,
        val pathCHedgeDelayMs: Long? = null,
        val bootFastPathCacheFreshTtlMs: Long? = null,
        val bootFastPathCacheStaleTtlMs: Long? = null,
        val planAPublicLineRace: Boolean? = null,
        val strictGsctAuthority: Boolean? = null
    )
}
