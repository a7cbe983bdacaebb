package io.welteza.sdk

import android.content.Context

import apkmanager.stringen.v1.Hf8d9d0c8

import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.Locale
import java.util.zip.GZIPOutputStream
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration

// This file shows part of the WelteZaConfig class. It holds the companion helpers that build the
// encoded native configuration strings and load a configuration from the app's assets.
// Members used here, declared in other parts:
//   val activeSetSignerPublicKeyHex: String
//   val backupConnectionCount: Int
//   val bootFastPathCacheFreshTtlMs: Long
//   val bootFastPathCacheHitTargetMs: Long
//   val bootFastPathCacheMissTargetMs: Long
//   val bootFastPathCacheStaleTtlMs: Long
//   val bootSeedFastPathEnabled: Boolean
//   val bootSeedObserve: Boolean
//   val cdnUrl: String?
//   val controlChannelSni: String
//   val directAddr: String?
//   val enableFailsafe: Boolean
//   val enableIPv6: Boolean
//   val enableSigning: Boolean
//   val enableSlsLogReport: Boolean
//   val failsafeConfig: FailsafeConfig?
//   val gsctAuthorityFallbackEnabled: Boolean
//   val imageLineSignerPkHex: String
//   val logLevel: LogLevel
//   val maxReconnect: Int
//   val perTenantDnsAesKeyB64: String
//   val primaryFailoverThresholdMs: Long
//   val reconnectBackoff: Long
//   val refreshInterval: Long
//   val retryCount: Int
//   val retryDelay: Long
//   val schedulerUrl: String
//   val sdkDnsMode: SdkDnsMode
//   val seedFetchEnabled: Boolean
//   val seedFetchFaultModeCooldownMs: Long
//   val seedFetchKey: String?
//   val seedFetchMaxBackoffAttempts: Int
//   val seedFetchObserve: Boolean
//   val seedFetchOpportunisticCooldownMs: Long
//   val slsCredentialUrl: String
//   val slsEnvironment: String
//   val slsHmacSecret: String
//   val slsSdkKey: String
//   val timeout: Long
//   val useBootFastPath: Boolean
//   val useResolverChain: Boolean
//   val useUnifiedStateMachine: Boolean
//   fun canonicalizeGzipHeader(bytes: ByteArray): ByteArray
//   fun ipv4ToLongOrNull(host: String): Long?
//   fun nativeIdentityFor(config: WelteZaConfig, selectedProtocol: Protocol): Pair<String, String>
//   fun fromJson(jsonString: String): WelteZaConfig
data class WelteZaConfig(
    val serverHost: String,
    val serverPort: Int,
    val appSecret: String,
    val pinnedSpkiList: List<String>,
    val secureLogPinnedSpki: List<String>,
    val publicLineDomains: List<String>,
    var seedFetchEndpoints: List<String>,
    val protocol: Protocol = Protocol.UDP
) {

    @Serializable
    private data class EncodedConfigJson(
        val version: Int,
        val serverHost: String,
        val serverPort: String,
        val protocol: String,
        val appSecret: String,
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

    companion object {
        private val jsonParser = Json(JsonConfiguration(false, false))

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
            val jsonBytes = jsonParser.stringify(EncodedConfigJson.serializer(), payload).toByteArray(Charsets.UTF_8)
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
    }
}
