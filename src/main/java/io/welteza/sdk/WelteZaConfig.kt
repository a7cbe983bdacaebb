package io.welteza.sdk

import apkmanager.stringen.v1.Hf8d9d0c8
import io.welteza.sdk.failsafe.FailsafeConfig
import io.welteza.sdk.log.WelteZaLogger
import io.welteza.sdk.media.MediaProgressDispatcher
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration

/**
 * WelteZa SDK配置类
 */
class WelteZaConfig(
        /** SDK密钥 */
        val sdkKey: String,
        val instanceId: String? = null,
        /** 默认协议 */
        val protocol: Protocol = Protocol.UDP,
        /** UDP 链路使用的 instanceId */
        val udpInstanceId: String? = null,
        /** TCP 链路使用的 instanceId */
        val tcpInstanceId: String? = null,
        /** TCP 链路使用的 SDK Key */
        val tcpSdkKey: String? = null,
        /** App 接入密钥 */
        val appSecret: String? = null,
        /** Scheduler基础 URL */
        val schedulerUrl: String = "",
        /** CDN 地址 */
        val cdnUrl: String? = null,
        /** 直连地址 */
        val directAddr: String? = null,
        /** 超时时间 */
        val timeout: Long = 5000,
        /** 重试次数 */
        val retryCount: Int = 3,
        /** 重试延迟 */
        val retryDelay: Long = 100,
        /** 是否启用请求签名 */
        val enableSigning: Boolean = true,
        /** 刷新间隔 (ms) */
        val refreshInterval: Long = 300000,
        /** 自动重连退避基础毫秒数 */
        val reconnectBackoff: Long = 1000,
        /** 自动重连最大次数 */
        val maxReconnect: Int = 5,
        /** 启用 IPv6 */
        val enableIPv6: Boolean = true,
        /** 进入后台时是否断开连接 */
        val disconnectInBackground: Boolean = false,
        /** SDK日志级别 */
        val logLevel: LogLevel = LogLevel.NONE,
        /** 宿主应用 Logger 适配器 */
        val logger: Logger? = null,
        /** 是否输出本地日志 */
        val enableLocalLogOutput: Boolean = false,
        /** 连接质量指标回调 */
        val connectionQualityCallback: ConnectionQualityCallback? = null,
        /** 质量指标上报间隔 (ms) */
        val qualityReportIntervalMs: Long = 30_000L,
        /** 媒体进度回调 */
        val mediaProgressCallback: MediaProgressCallback? = null,
        /** 是否启用容灾兜底 */
        val enableFailsafe: Boolean = true,
        val failsafeConfig: FailsafeConfig? = null,
        /** 是否启用安全日志上报 */
        val enableSecureLogReport: Boolean = true,
        /** 安全日志上报地址 */
        val secureLogReportUrl: String = "",
        /** 安全日志上报地址列表 */
        val secureLogReportUrls: List<String> = emptyList(),
        /** 上报附带的用户标识 */
        val secureLogUserId: String? = null,
        /** 上报附带的客户端出口 IP */
        val secureLogClientIp: String? = null,
        /** 出口 IP 查询地址 */
        val secureLogIpLookupUrl: String = "",
        /** 安全日志 AES 密钥 (Base64) */
        val secureLogAesKeyB64: String? = null,
        /** 安全日志 HMAC 密钥 (Base64) */
        val secureLogHmacKeyB64: String? = null,
        /** 是否启用 SLS 日志上报 */
        val enableSlsLogReport: Boolean = false,
        /** SLS 凭证获取地址 */
        val slsCredentialUrl: String? = null,
        val slsSdkKey: String? = null,
        val slsHmacSecret: String? = null,
        /** SLS 环境标识 */
        val slsEnvironment: String = Hf8d9d0c8._se_v1("").intern(),
        /** 启动快路径开关 */
        val useBootFastPath: Boolean = true,
        /** 快路径参数。CACHE_HIT 阈值 (ms) */
        val bootFastPathCacheHitTargetMs: Long = 50L,
        /** 快路径参数。CACHE_MISS 阈值 (ms) */
        val bootFastPathCacheMissTargetMs: Long = 1_500L,
        /** 持久快路径缓存保鲜期 (ms) */
        val bootFastPathCacheFreshTtlMs: Long = 1_800_000L,
        /** 持久快路径缓存过期期限 (ms) */
        val bootFastPathCacheStaleTtlMs: Long = 86_400_000L,
        val useUnifiedStateMachine: Boolean = false,
        /** 主连接故障切换阈值 (ms) */
        val primaryFailoverThresholdMs: Long = 1_000L,
        /** 备用连接数量 */
        val backupConnectionCount: Int = 2,
        val useResolverChain: Boolean = true,
        /** SSL pin SPKI 列表 */
        val pinnedSpkiList: List<String>? = null,
        /** 控制通道 SNI 覆写 */
        val controlChannelSni: String? = null,
        /** 是否允许占位 pin */
        val allowPlaceholderPin: Boolean = false,
        /** active_set 验签公钥 (hex) */
        val activeSetSignerPublicKeyHex: String? = null,
        /** 安全日志 SPKI pin 列表 */
        val secureLogPinnedSpki: List<String>? = null,
        /** 按租户的 DNS AES 密钥 (Base64) */
        val perTenantDnsAesKeyB64: String? = null,
        /** 线路签名公钥 (hex) */
        val imageLineSignerPkHex: String? = null,
        /** SDK DNS 解析模式 */
        val sdkDnsMode: SdkDnsMode = SdkDnsMode.SYSTEM_DNS,
        /** 公共线路域名列表 */
        val publicLineDomains: List<String> = emptyList()
    ) {

        companion object {
            const val LOCAL_ENVELOPE_INSTANCE_DB_ID: String = ""

            const val LOCAL_ENVELOPE_TENANT: String = ""

            private val jsonParser = Json(JsonConfiguration(false, false))

            private val prettyJson = Json(JsonConfiguration(true, false, false, false, true))
    }

        private var bootSeedObserve: Boolean = false
        private var seedFetchKey: String? = null
        private var seedFetchObserve: Boolean = false
        private var seedFetchEnabled: Boolean
        private var seedFetchEndpoints: List<String>
        private var seedFetchOpportunisticCooldownMs: Long
        private var seedFetchFaultModeCooldownMs: Long
        private var seedFetchMaxBackoffAttempts: Int
        private var bootSeedFastPathEnabled: Boolean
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
    }
