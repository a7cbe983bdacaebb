package io.welteza.sdk

import kotlinx.serialization.Serializable

/**
 * Config propagation schema. Every field is optional except sdkKey.
 */
@Serializable
internal data class ConfigJson(
    val sdkKey: String,

    val instanceId: String? = null,
    val protocol: String? = null,
    val udpInstanceId: String? = null,
    val tcpInstanceId: String? = null,
    val appSecret: String? = null,
    val schedulerUrl: String? = null,
    val cdnUrl: String? = null,
    val directAddr: String? = null,
    val timeout: Long? = null,
    val retryCount: Int? = null,
    val retryDelay: Long? = null,
    val enableSigning: Boolean? = null,
    val refreshInterval: Long? = null,
    val reconnectBackoff: Long? = null,
    val maxReconnect: Int? = null,
    val enableIPv6: Boolean? = null,
    val sdkDnsMode: String? = null,
    val publicLineDomains: List<String>? = null,
    val bootSeedFastPathEnabled: Boolean? = null,
    val bootSeedObserve: Boolean? = null,
    val seedFetchEnabled: Boolean? = null,
    val seedFetchObserve: Boolean? = null,
    val seedFetchEndpoints: List<String>? = null,
    val seedFetchKey: String? = null,
    val seedFetchOpportunisticCooldownMs: Long? = null,
    val seedFetchFaultModeCooldownMs: Long? = null,
    val seedFetchMaxBackoffAttempts: Int? = null,
    val bootFastPathCacheFreshTtlMs: Long? = null,
    val bootFastPathCacheStaleTtlMs: Long? = null,
    val disconnectInBackground: Boolean? = null,
    val gsctAuthorityFallbackEnabled: Boolean? = null,
    val logLevel: String? = null
)
