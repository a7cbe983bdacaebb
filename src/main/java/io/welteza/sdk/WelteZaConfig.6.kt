package io.welteza.sdk

import apkmanager.stringen.v1.Hf8d9d0c8
import io.welteza.sdk.failsafe.DirectConnectConfig
import io.welteza.sdk.failsafe.FailsafeConfig
import java.util.Locale

class WelteZaConfig internal constructor(
    val appInstanceId: String?,
    val secretKey: String?,
    val protocol: Protocol,
    val logHost: String?,
    val dnsTxtDomain: String,
    val wsDnsTxtDomain: String?,
    val connectTimeoutMs: Long,
    val rc: Int,
    val rd: Long,
    val secureChannelEnabled: Boolean,
    val refreshIntervalMs: Long,
    val refreshBaseMs: Long,
    val maxRefreshAttempts: Int,
    val enableIPv6: Boolean,
    val logLevel: LogLevel,
    val failsafeEnabled: Boolean,
    val failsafeConfig: FailsafeConfig?,

    // SLS 凭据通道
    val slsEnabled: Boolean,
    val slsCredentialUrl: String?,
    val slsSdkKey: String?,
    val slsHmacSecret: String?,
    val slsEnvironment: String,

    // Boot Fast-Path
    val useBootFastPath: Boolean,
    val bootFastPathCacheHitTargetMs: Long,
    val bootFastPathCacheMissTargetMs: Long,
    val bootFastPathCacheFreshTtlMs: Long,
    val bootFastPathCacheStaleTtlMs: Long,

    val useUnifiedStateMachine: Boolean,
    val primaryFailoverThresholdMs: Long,
    val backupConnectionCount: Int,
    val useResolverChain: Boolean,

    val spkiPins: List<String>?,
    val ccSni: String?,
    val activeSetSignerPkHex: String?,
    val secureLogSpkiPins: List<String>?,
    val perTenantDnsAesKeyB64: String?,
    val imageLineSignerPkHex: String?,
    val sdkDnsMode: SdkDnsMode,
    val publicLineDomains: List<String>,
) {

    var seedFetchEndpoints: List<String> = emptyList()

    companion object {
        private fun buildConfigFromEncoded(cfg: EncodedConfigJson): WelteZaConfig {
            // cfg.f 缺失时 DNS 域名列表为空
            val dnsTxtDomains = cfg.f?.s ?: emptyList()
            val wsDnsTxtDomains = cfg.f?.c ?: emptyList()
            val rootDomains = if (cfg.enableDnsTxtDiscovery == false) emptyList()
            else cfg.f?.n ?: FailsafeConfig.DEFAULT_DNS_TXT_DOMAINS
            val agentVersion = cfg.ev ?: cfg.f?.v
            // Top-level wsFailsafe wins over cfg.f.wsFailsafe; empty lists count as absent.
            val gsctAuthorityDomains = cfg.wsFailsafe?.n?.takeIf { it.isNotEmpty() }
                ?: cfg.f?.wsFailsafe?.n?.takeIf { it.isNotEmpty() }
                ?: FailsafeConfig.DEFAULT_WS_DNS_TXT_DOMAINS
            val fc: FailsafeConfig? = if (cfg.f == null && cfg.wsFailsafe == null) null else {
                val f = cfg.f
                val directConnFromCfg = f?.d?.let { dc ->
                    DirectConnectConfig(
                        ips = dc.u ?: emptyList(),
                        ccSni = dc.t ?: emptyList(),
                    )
                }
                FailsafeConfig(
                    dnsTxtDomains = dnsTxtDomains,
                    wsDnsTxtDomains = wsDnsTxtDomains,
                    rootDomains = rootDomains,
                    wsFailsafeDnsTxtDomains = gsctAuthorityDomains,
                    agentVersion = agentVersion,
                    oneShotRetryCount = cfg.o?.rc ?: 3,
                    oneShotRetryIntervalMs = cfg.o?.rd ?: 100L,
                    pathCHedgeDelayMs = cfg.o?.pathCHedgeDelayMs ?: 3000L,
                    directConn = directConnFromCfg,
                    seedNodes = f?.toDiscreteSeedNodes() ?: emptyList(),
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
                appInstanceId = cfg.k,
                secretKey = cfg.i,
                protocol = protocol,
                logHost = cfg.a,
                dnsTxtDomain = dnsTxtDomains.firstOrNull() ?: "",
                wsDnsTxtDomain = wsDnsTxtDomains.firstOrNull(),
                connectTimeoutMs = cfg.t ?: 5000L,
                rc = cfg.o?.rc ?: 3,
                rd = cfg.o?.rd ?: 100L,
                secureChannelEnabled = cfg.o?.sg ?: true,
                refreshIntervalMs = cfg.o?.ri ?: 300_000L,
                refreshBaseMs = cfg.o?.rb ?: 1000L,
                maxRefreshAttempts = cfg.o?.mr ?: 5,
                enableIPv6 = cfg.o?.v6 ?: true,
                logLevel = logLevel,
                failsafeEnabled = cfg.f?.e ?: true,
                failsafeConfig = fc,
                slsEnabled = cfg.slsEnabled ?: false,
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
                spkiPins = cfg.spkiPins,
                ccSni = cfg.ccSni,
                activeSetSignerPkHex = cfg.activeSetSignerPkHex,
                secureLogSpkiPins = cfg.secureLogSpkiPins,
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

    }

}
