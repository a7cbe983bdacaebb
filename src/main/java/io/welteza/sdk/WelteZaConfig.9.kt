package io.welteza.sdk

import apkmanager.stringen.v1.Hf8d9d0c8
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.zip.GZIPInputStream
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration

data class WelteZaConfig(
) {

    companion object {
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
                jsonParser.parse(EncodedConfigJson.serializer(), json)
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

        /** JSON parser for the decoded configuration payload. */
        private val jsonParser = Json(JsonConfiguration(false, false))

    }
}
