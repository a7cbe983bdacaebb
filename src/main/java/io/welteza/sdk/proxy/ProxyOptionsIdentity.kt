/*
 * Flattens a ProxyOptions into a value object whose generated equals and hashCode compare the
 * settings field by field. The companion's factory reads each setting once, so callers build one
 * identity per configuration and compare them with ==. Because the constructor has no default
 * values, adding a property here stops the factory from compiling until it assigns that property
 * too. A setting that exists on ProxyOptions but not here still compiles, but two configurations
 * that differ only in that setting compare equal.
 */
package io.welteza.sdk.proxy

/**
 * Value snapshot of the settings carried by a [ProxyOptions], used to compare configurations.
 *
 * This is a plain data class whose synthesized `equals`/`copy` include every property, so a
 * setting that is not threaded through here is not part of the comparison.
 */
internal data class ProxyOptionsIdentity(
    val port: Int,
    val protocol: ProxyProtocol,
    val bindAddress: String,
    val failoverBehavior: FailoverBehavior,
    val failoverTimeoutMs: Long,
    val failoverBufferSize: Int,
    val sessionTimeoutMs: Long,
    val maxTcpSessions: Int,
    val maxUdpSessions: Int,
    val tcpSessionTimeoutMs: Long,
    val nodeReadTimeoutMs: Int,
    val vpnBypassEnabled: Boolean,
    val debugLogging: Boolean,
    val nodeStuckThresholdMs: Long,
    val clientActiveThresholdMs: Long,
    val networkChangeDebounceMs: Long,
    val networkChangeCooldownMs: Long,
    val tcpAcceptRateLimitPerSec: Int,
    val tcpAcceptBurst: Int,
    val tcpNodeConnectMaxConcurrent: Int,
    val tcpNodeConnectPermitTimeoutMs: Long,
    val nodeDialTimeoutMs: Int,
    val uploadReadChunkBytes: Int,
    val warmPoolEnabled: Boolean,
    val activeTransferWindowMs: Long,
    val stickyDataRoute: Boolean,
    val goodputMonitorEnabled: Boolean,
    val routeStallThresholdMs: Long,
    val minHealthyLifetimeMs: Long,
    val governanceProfile: GovernanceProfile,
    val watchdogEnabled: Boolean,
) {
    /**
     * The factory copies each same-named property by named argument, so the order of the
     * assignments does not need to match the constructor. Its Int, Long, Boolean and String fields
     * keep the values read at call time, so changing options afterwards does not alter an identity
     * that was already built. For example, two options that differ only in debugLogging (true
     * versus false) give identities that are not equal. Two options that match in every listed
     * property give equal identities with equal hash codes.
     */
    companion object {
        /** Builds the identity from the settings of [options]. */
        fun from(options: ProxyOptions): ProxyOptionsIdentity = ProxyOptionsIdentity(
            port = options.port,
            protocol = options.protocol,
            bindAddress = options.bindAddress,
            failoverBehavior = options.failoverBehavior,
            failoverTimeoutMs = options.failoverTimeoutMs,
            failoverBufferSize = options.failoverBufferSize,
            sessionTimeoutMs = options.sessionTimeoutMs,
            maxTcpSessions = options.maxTcpSessions,
            maxUdpSessions = options.maxUdpSessions,
            tcpSessionTimeoutMs = options.tcpSessionTimeoutMs,
            nodeReadTimeoutMs = options.nodeReadTimeoutMs,
            vpnBypassEnabled = options.vpnBypassEnabled,
            debugLogging = options.debugLogging,
            nodeStuckThresholdMs = options.nodeStuckThresholdMs,
            clientActiveThresholdMs = options.clientActiveThresholdMs,
            networkChangeDebounceMs = options.networkChangeDebounceMs,
            networkChangeCooldownMs = options.networkChangeCooldownMs,
            tcpAcceptRateLimitPerSec = options.tcpAcceptRateLimitPerSec,
            tcpAcceptBurst = options.tcpAcceptBurst,
            tcpNodeConnectMaxConcurrent = options.tcpNodeConnectMaxConcurrent,
            tcpNodeConnectPermitTimeoutMs = options.tcpNodeConnectPermitTimeoutMs,
            nodeDialTimeoutMs = options.nodeDialTimeoutMs,
            uploadReadChunkBytes = options.uploadReadChunkBytes,
            warmPoolEnabled = options.warmPoolEnabled,
            activeTransferWindowMs = options.activeTransferWindowMs,
            stickyDataRoute = options.stickyDataRoute,
            goodputMonitorEnabled = options.goodputMonitorEnabled,
            routeStallThresholdMs = options.routeStallThresholdMs,
            minHealthyLifetimeMs = options.minHealthyLifetimeMs,
            governanceProfile = options.governanceProfile,
            watchdogEnabled = options.watchdogEnabled,
        )
    }
}
