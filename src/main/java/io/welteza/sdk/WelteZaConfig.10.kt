package io.welteza.sdk

import apkmanager.stringen.v1.Hf8d9d0c8
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration

/**
 * SDK 配置
 */
data class WelteZaConfig(
    val sdkKey: String?,
    val instanceId: String?,
    val protocol: Protocol,
    /**
     * 多实例模式下绑定 UDP overlay 的 :5090 目标实例 ID。
     */
    val udpInstanceId: String? = null,
    /**
     * 多实例模式下绑定 TCP overlay 的 :5090 目标实例 ID。
     */
    val tcpInstanceId: String? = null,
    /**
     * TCP 协议的 SDK Key（多实例模式下优先使用，未配置时回退到 [sdkKey]）。
     */
    val tcpSdkKey: String? = null,
    /**
     * HMAC 签名密钥（可选）
     */
    val appSecret: String? = null,
    /**
      * 调度器地址（域名或 IP:PORT）
      */
     val schedulerUrl: String = "",
     /**
      * CDN 基础地址（用于拉取 Access IP，可选）
      */
    val cdnUrl: String? = null,
    /**
     * 直连地址（域名、IPv4:PORT 或 [IPv6]:PORT）
     */
    val directAddr: String? = null,
    /**
     * 请求超时（毫秒）
     */
    val timeout: Long = 5000,
    /**
     * 重试次数
     */
    val retryCount: Int = 3,
    /**
     * 重试延迟（毫秒）
     */
    val retryDelay: Long = 100,
    /**
     * 启用签名
     */
    val enableSigning: Boolean = true,
     /**
      * Access IP 刷新间隔（毫秒）
      */
     val refreshInterval: Long = 300000, // Default: 5 minutes

     /**
      * 自动重连初始退避（毫秒）。
      */
     val reconnectBackoff: Long = 1000,

     /**
      * 掉线后最大自动重连次数。
      */
     val maxReconnect: Int = 5,
     /**
      * 启用 IPv6
      */
     val enableIPv6: Boolean = true,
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
    /**
     * 日志级别
     */
    val logLevel: LogLevel = LogLevel.NONE,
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
    val bootFastPathCacheFreshTtlMs: Long = DEFAULT_BOOT_FAST_PATH_CACHE_FRESH_TTL_MS,
    val bootFastPathCacheStaleTtlMs: Long = DEFAULT_BOOT_FAST_PATH_CACHE_STALE_TTL_MS,

    /**
     * Android 本地 DIRECT overlay DNS 策略。
     */
    val sdkDnsMode: SdkDnsMode = SdkDnsMode.CLOUD,

    /**
     * 混合公有线路策略的线路级域名元数据。
     */
    val publicLineDomains: List<String> = emptyList()

) {
    var bootSeedFastPathEnabled: Boolean = true
    var bootSeedObserve: Boolean = false
    var seedFetchEnabled: Boolean = true
    var seedFetchObserve: Boolean = false
    var seedFetchEndpoints: List<String> = emptyList()
    var seedFetchKey: String? = null
    var seedFetchOpportunisticCooldownMs: Long = 6 * 3_600_000L
    var seedFetchFaultModeCooldownMs: Long = 10 * 60_000L
    var seedFetchMaxBackoffAttempts: Int = 5
    var gsctAuthorityFallbackEnabled: Boolean = false

    val isMultiInstanceMode: Boolean
        get() = !udpInstanceId.isNullOrBlank() && !tcpInstanceId.isNullOrBlank()

    /**
     * DIRECT 模式：客户端直连自己信任的线路集合。
     *
     * 不需要配置目的地址（dstIp/dstPort），SDK 自动为本次会话
     * 的每条消息注入运行期 nonce，在 DIRECT 线路集合之间做选路和故障切换，
     * UDP/TCP 可同时使用。
     *
     * DIRECT 模式收敛后台连续检修任务。
     * 当全部线路目的缓存到期时，会触发一次重新选线评估并刷新缓存；
     * 若全部线路均处于闲死（连续 5 次无有效响应）状态，则停止心跳、转发和延迟检测。
     *
     * 示例：
     * ```
     * WelteZaConfig(
     *     sdkKey = "your-sdk-key",
     *     protocol = Protocol.UDP,
     *     instanceId = DIRECT_INSTANCE_ID
     * )
     * // DIRECT 模式下无需配置 dstIp/dstPort
     * ```
     */
    val isDirectMode: Boolean
        get() = instanceId == DIRECT_INSTANCE_ID

    companion object {
        private val jsonParser: Json = Json(JsonConfiguration(false, false))

        fun fromJson(jsonString: String): WelteZaConfig {
            val parsed = jsonParser.parse(ConfigJson.serializer(), jsonString)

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

        internal fun nativeIdentityFor(config: WelteZaConfig, selectedProtocol: Protocol): Pair<String, String?> {
            if (config.isMultiInstanceMode) {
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
            if (config.isDirectMode || config.protocol == selectedProtocol) {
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
}
