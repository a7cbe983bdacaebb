package io.welteza.sdk.log

/**
 * SLS settings: the credential channel (credentialUrl … instanceId) that the telemetry reporter uses,
 * and the endpoint fields (endpointHost … traceLogstore) that the native core hands back.
 */
data class SlsRuntimeConfig(
    val enabled: Boolean,
    val credentialUrl: String = "",
    val sdkKey: String = "",
    val hmacSecret: String = "",
    val environment: String = "",
    val instanceId: String = "",
    val endpointHost: String = "",
    val project: String = "",
    val logstore: String = "",
    val metricsLogstore: String = "",
    val traceLogstore: String = "",
)
