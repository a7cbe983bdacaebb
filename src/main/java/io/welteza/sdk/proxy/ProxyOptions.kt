package io.welteza.sdk.proxy

import apkmanager.stringen.v1.Hf8d9d0c8
import java.util.Locale

/**
 * Configuration options for transparent proxy.
 *
 * Use the Builder to construct options:
 * ```
 * val options = ProxyOptions.Builder()
 *     .port(8080)
 *     .protocol(ProxyProtocol.TCP)
 *     .failoverBehavior(FailoverBehavior.TRANSPARENT)
 *     .failoverTimeoutMs(10_000)
 *     .build()
 * ```
 */
data class ProxyOptions(
    /**
     * Port to bind the local proxy server. 0 = auto-assign.
     */
    val port: Int = 0,

    /**
     * Protocol to proxy.
     */
    val protocol: ProxyProtocol = ProxyProtocol.TCP,

    /**
     * Address to bind to. Must be one of the allowed bind addresses.
     */
    val bindAddress: String = Hf8d9d0c8._se_v1("").intern(),

    /**
     * Failover behavior when node fails.
     */
    val failoverBehavior: FailoverBehavior = FailoverBehavior.TRANSPARENT,

    /**
     * Timeout for failover operations in milliseconds.
     * After this time, the proxy connection is closed.
     */
    val failoverTimeoutMs: Long = 5000,

    /**
     * Maximum buffer size for TRANSPARENT failover in bytes.
     * Data is buffered up to this limit while waiting for new node.
     */
    val failoverBufferSize: Int = 4 * 1024 * 1024, // 4 MB

    /**
     * Session timeout in milliseconds. Sessions with no activity
     * (no data received from either client or node) for this duration
     * will be freed during background cleanup. This prevents memory leaks
     * from orphaned sessions when TCP connections die silently.
     */
    val sessionTimeoutMs: Long = 60_000,

    /**
     * Maximum concurrent TCP sessions. 0 = unlimited.
     */
    val maxTcpSessions: Int = 100,

    /**
     * Maximum concurrent UDP sessions. 0 = unlimited.
     */
    val maxUdpSessions: Int = 1000,

    /**
     * Idle timeout per TCP session in milliseconds. TCP sessions with no
     * data from either side for this duration are closed.
     * Set to 0 to disable idle timeout.
     */
    val tcpSessionTimeoutMs: Long = 300_000, // 5 minutes

    /**
     * Per-packet read timeout in milliseconds for SOCKS5 node connections.
     * If no data is received from the SOCKS5 node within this interval,
     * the connection is considered dead and the session is closed.
     * Must be > 0.
     */
    val nodeReadTimeoutMs: Int = 30_000, // 30 seconds

    /**
     * Whether to bypass VPN routing for proxy node connections.
     * When true (default), uses Android Network API to route SOCKS5 traffic
     * via the real network interface, preventing leaks.
     */
    val vpnBypassEnabled: Boolean = true,

    /**
     * Enable verbose debug logging in the native C proxy engine.
     * Should be false for production.
     */
    val debugLogging: Boolean = false,

    /**
     * Node stuck detection threshold in milliseconds for UDP ASSOCIATE sessions.
     * If the SOCKS5 node connection has not sent data within this interval
     * AND the client is actively sending, the session is stuck.
     * Set to 0 to disable stuck detection entirely; otherwise it must be
     * greater than clientActiveThresholdMs.
     *
     * Default is 300_000 (5 minutes), matching tcpSessionTimeoutMs.
     */
    val nodeStuckThresholdMs: Long = 300_000,  // 5 minutes

    /**
     * Client-active threshold in milliseconds for stuck detection.
     * The client is considered "actively sending" if data was received
     * from it within this window. Used with nodeStuckThresholdMs.
     */
    val clientActiveThresholdMs: Long = 5_000,  // 5 seconds

    /**
     * Network-change debounce in milliseconds. Multiple network callbacks
     * within this window collapse into one rebuild decision — defense
     * against event storms when the device switches between Wi-Fi and LTE
     * every few seconds.
     */
    val networkChangeDebounceMs: Long = 500,

    /**
     * Network-change cooldown in milliseconds. After a rebuild fires,
     * additional network events within this window are logged but do not
     * trigger another rebuild. Must not be less than networkChangeDebounceMs.
     */
    val networkChangeCooldownMs: Long = 3_000,

    /**
     * TCP accept token-bucket rate limit (sustained conns/sec). When the
     * proxy server sustains more than this many new accepts per second,
     * further accepts are rejected until tokens replenish.
     *
     * Default 0 disables rate limiting. Must be 0 together with
     * tcpAcceptBurst, or both must be positive.
     */
    val tcpAcceptRateLimitPerSec: Int = 0,

    /**
     * Burst allowance for the TCP accept token bucket. Lets a fresh
     * client open this many connections immediately on startup before
     * the steady-state rate limit kicks in. Only meaningful when
     * tcpAcceptRateLimitPerSec > 0.
     */
    val tcpAcceptBurst: Int = 0,

    /**
     * Maximum concurrent TCP node-connect permits used by the
     * accept-to-ready boundary. 0 disables this limiter; positive values
     * bound the private connect lifecycle.
     */
    val tcpNodeConnectMaxConcurrent: Int = 8,

    /**
     * Maximum time, in milliseconds, to wait for a TCP connect lifecycle
     * permit before rejecting an inbound connection.
     */
    val tcpNodeConnectPermitTimeoutMs: Long = 3_000,

    /**
     * Internal route-dial timeout in milliseconds. Must be > 0.
     */
    val nodeDialTimeoutMs: Int = 3_000,

    /**
     * Native upload read slice in bytes, bounded to 4 KiB–1 MiB. Larger
     * slices reduce JNI crossings; smaller slices reduce peak heap use.
     */
    val uploadReadChunkBytes: Int = 256 * 1024,

    @Deprecated(
        message = "Warm pool was removed upstream; true is rejected by the native runtime",
    )
    val warmPoolEnabled: Boolean = false,
) {
    /** Constructor without [warmPoolEnabled]; it is passed as false. */
    constructor(
        port: Int,
        protocol: ProxyProtocol,
        bindAddress: String,
        failoverBehavior: FailoverBehavior,
        failoverTimeoutMs: Long,
        failoverBufferSize: Int,
        sessionTimeoutMs: Long,
        maxTcpSessions: Int,
        maxUdpSessions: Int,
        tcpSessionTimeoutMs: Long,
        nodeReadTimeoutMs: Int,
        vpnBypassEnabled: Boolean,
        debugLogging: Boolean,
        nodeStuckThresholdMs: Long,
        clientActiveThresholdMs: Long,
        networkChangeDebounceMs: Long,
        networkChangeCooldownMs: Long,
        tcpAcceptRateLimitPerSec: Int,
        tcpAcceptBurst: Int,
        tcpNodeConnectMaxConcurrent: Int,
        tcpNodeConnectPermitTimeoutMs: Long,
        nodeDialTimeoutMs: Int,
        uploadReadChunkBytes: Int,
    ) : this(
        port = port,
        protocol = protocol,
        bindAddress = bindAddress,
        failoverBehavior = failoverBehavior,
        failoverTimeoutMs = failoverTimeoutMs,
        failoverBufferSize = failoverBufferSize,
        sessionTimeoutMs = sessionTimeoutMs,
        maxTcpSessions = maxTcpSessions,
        maxUdpSessions = maxUdpSessions,
        tcpSessionTimeoutMs = tcpSessionTimeoutMs,
        nodeReadTimeoutMs = nodeReadTimeoutMs,
        vpnBypassEnabled = vpnBypassEnabled,
        debugLogging = debugLogging,
        nodeStuckThresholdMs = nodeStuckThresholdMs,
        clientActiveThresholdMs = clientActiveThresholdMs,
        networkChangeDebounceMs = networkChangeDebounceMs,
        networkChangeCooldownMs = networkChangeCooldownMs,
        tcpAcceptRateLimitPerSec = tcpAcceptRateLimitPerSec,
        tcpAcceptBurst = tcpAcceptBurst,
        tcpNodeConnectMaxConcurrent = tcpNodeConnectMaxConcurrent,
        tcpNodeConnectPermitTimeoutMs = tcpNodeConnectPermitTimeoutMs,
        nodeDialTimeoutMs = nodeDialTimeoutMs,
        uploadReadChunkBytes = uploadReadChunkBytes,
        warmPoolEnabled = false,
    )

    /**
     * Select a per-session SOCKS5 target with data-bias instead of rotating to
     * a lightly-loaded keepalive endpoint between independent TCP connections.
     */
    var stickyDataRoute: Boolean = true

    /**
     * Goodput monitor flag — observe-only by default. When true, a UDP
     * association probe runs in-process and emits Info log lines for
     * ambiguous UDP associations. Operators may disable on devices where
     * the additional SOCKS5 UDP associate traffic is undesirable.
     */
    var goodputMonitorEnabled: Boolean = true

    /**
     * Active-transfer-window threshold in milliseconds. Idle samples
     * shorter than this duration are classified as IN_FLIGHT rather
     * than IDLE, so the watchdog doesn't false-flag momentary lulls
     * mid-transfer. Must be >= 0.
     */
    var activeTransferWindowMs: Long = 500
        set(value) {
            require(value >= 0) { Hf8d9d0c8._se_v1("").intern() + value }
            field = value
        }

    /**
     * Route-stall threshold in milliseconds for zero-active-send stall
     * evidence. Paired with activeTransferWindowMs: active send duration
     * only accumulates while samples are reported as in flight, so idle
     * samples can never inflate the streak. Must be > 0.
     */
    var routeStallThresholdMs: Long = 10_000
        set(value) {
            require(value > 0) { Hf8d9d0c8._se_v1("").intern() + value }
            field = value
        }

    /**
     * Minimum healthy lifetime in milliseconds — endSession timestamps
     * must meet this lifetime before contributing streak/confirmed
     * progress to the meta-watchdog. Guards against a rapid connect/drop
     * sequence farming an `intact` streak. Must be >= 0.
     */
    var minHealthyLifetimeMs: Long = 5_000
        set(value) {
            require(value >= 0) { Hf8d9d0c8._se_v1("").intern() + value }
            field = value
        }

    /**
     * Route-membership governance posture. Default
     * ERROR_LATCH_FULL_CLOSE; BAN_ELIGIBLE_ONLY is for direct-route
     * direct-only integrations. This is local policy-evidence metadata only.
     */
    var governanceProfile: GovernanceProfile = GovernanceProfile.ERROR_LATCH_FULL_CLOSE

    /**
     * Enable/disable the meta-watchdog. Default on. Distinct from the
     * SDK-wide logging flag. Disable only for emergency rollback or
     * controlled staging.
     */
    internal var watchdogEnabled: Boolean = true

    init {
        require(port == 0 || port in 1024..65535) { Hf8d9d0c8._se_v1("").intern() + port }
        require(isValidBindAddress(bindAddress)) {
            Hf8d9d0c8._se_v1("").intern() + bindAddress +
                Hf8d9d0c8._se_v1("").intern() + ALLOWED_BIND_ADDRESSES
        }
        require(failoverBufferSize in 1024..16777216) { Hf8d9d0c8._se_v1("").intern() }
        require(failoverTimeoutMs > 0) { Hf8d9d0c8._se_v1("").intern() + failoverTimeoutMs }
        require(sessionTimeoutMs > 0) { Hf8d9d0c8._se_v1("").intern() + sessionTimeoutMs }
        require(maxTcpSessions >= 0) { Hf8d9d0c8._se_v1("").intern() + maxTcpSessions }
        require(maxUdpSessions >= 0) { Hf8d9d0c8._se_v1("").intern() + maxUdpSessions }
        require(tcpAcceptRateLimitPerSec >= 0) { Hf8d9d0c8._se_v1("").intern() + tcpAcceptRateLimitPerSec }
        require(tcpAcceptBurst >= 0) { Hf8d9d0c8._se_v1("").intern() + tcpAcceptBurst }
        // Rate limit and burst are either both disabled or both set.
        require(
            (tcpAcceptRateLimitPerSec == 0 && tcpAcceptBurst == 0) ||
                (tcpAcceptRateLimitPerSec > 0 && tcpAcceptBurst > 0)
        ) { Hf8d9d0c8._se_v1("").intern() }
        require(tcpNodeConnectMaxConcurrent >= 0) { Hf8d9d0c8._se_v1("").intern() + tcpNodeConnectMaxConcurrent }
        require(tcpNodeConnectPermitTimeoutMs > 0) { Hf8d9d0c8._se_v1("").intern() + tcpNodeConnectPermitTimeoutMs }
        require(nodeDialTimeoutMs > 0) { Hf8d9d0c8._se_v1("").intern() + nodeDialTimeoutMs }
        require(tcpSessionTimeoutMs >= 0) { Hf8d9d0c8._se_v1("").intern() + tcpSessionTimeoutMs }
        require(nodeReadTimeoutMs > 0) { Hf8d9d0c8._se_v1("").intern() + nodeReadTimeoutMs }
        require(uploadReadChunkBytes in 4096..1048576) { Hf8d9d0c8._se_v1("").intern() + uploadReadChunkBytes }
        require(nodeStuckThresholdMs >= 0) { Hf8d9d0c8._se_v1("").intern() + nodeStuckThresholdMs }
        require(clientActiveThresholdMs >= 0) { Hf8d9d0c8._se_v1("").intern() + clientActiveThresholdMs }
        require(networkChangeDebounceMs >= 0) { Hf8d9d0c8._se_v1("").intern() + networkChangeDebounceMs }
        require(networkChangeCooldownMs >= 0) { Hf8d9d0c8._se_v1("").intern() + networkChangeCooldownMs }
        require(nodeStuckThresholdMs == 0L || nodeStuckThresholdMs > clientActiveThresholdMs) {
            Hf8d9d0c8._se_v1("").intern() + nodeStuckThresholdMs +
                Hf8d9d0c8._se_v1("").intern() + clientActiveThresholdMs +
                Hf8d9d0c8._se_v1("").intern()
        }
        require(networkChangeCooldownMs >= networkChangeDebounceMs) {
            Hf8d9d0c8._se_v1("").intern() + networkChangeCooldownMs +
                Hf8d9d0c8._se_v1("").intern() + networkChangeDebounceMs
        }
    }

    /** Copy without [warmPoolEnabled]; the copy gets false for it and keeps the settings declared in the body. */
    fun copy(
        port: Int = this.port,
        protocol: ProxyProtocol = this.protocol,
        bindAddress: String = this.bindAddress,
        failoverBehavior: FailoverBehavior = this.failoverBehavior,
        failoverTimeoutMs: Long = this.failoverTimeoutMs,
        failoverBufferSize: Int = this.failoverBufferSize,
        sessionTimeoutMs: Long = this.sessionTimeoutMs,
        maxTcpSessions: Int = this.maxTcpSessions,
        maxUdpSessions: Int = this.maxUdpSessions,
        tcpSessionTimeoutMs: Long = this.tcpSessionTimeoutMs,
        nodeReadTimeoutMs: Int = this.nodeReadTimeoutMs,
        vpnBypassEnabled: Boolean = this.vpnBypassEnabled,
        debugLogging: Boolean = this.debugLogging,
        nodeStuckThresholdMs: Long = this.nodeStuckThresholdMs,
        clientActiveThresholdMs: Long = this.clientActiveThresholdMs,
        networkChangeDebounceMs: Long = this.networkChangeDebounceMs,
        networkChangeCooldownMs: Long = this.networkChangeCooldownMs,
        tcpAcceptRateLimitPerSec: Int = this.tcpAcceptRateLimitPerSec,
        tcpAcceptBurst: Int = this.tcpAcceptBurst,
        tcpNodeConnectMaxConcurrent: Int = this.tcpNodeConnectMaxConcurrent,
        tcpNodeConnectPermitTimeoutMs: Long = this.tcpNodeConnectPermitTimeoutMs,
        nodeDialTimeoutMs: Int = this.nodeDialTimeoutMs,
        uploadReadChunkBytes: Int = this.uploadReadChunkBytes,
    ): ProxyOptions = ProxyOptions(
        port, protocol, bindAddress, failoverBehavior, failoverTimeoutMs, failoverBufferSize,
        sessionTimeoutMs, maxTcpSessions, maxUdpSessions, tcpSessionTimeoutMs, nodeReadTimeoutMs,
        vpnBypassEnabled, debugLogging, nodeStuckThresholdMs, clientActiveThresholdMs, networkChangeDebounceMs,
        networkChangeCooldownMs, tcpAcceptRateLimitPerSec, tcpAcceptBurst, tcpNodeConnectMaxConcurrent,
        tcpNodeConnectPermitTimeoutMs, nodeDialTimeoutMs, uploadReadChunkBytes,
    ).also {
        it.stickyDataRoute = stickyDataRoute
        it.goodputMonitorEnabled = goodputMonitorEnabled
        it.activeTransferWindowMs = activeTransferWindowMs
        it.routeStallThresholdMs = routeStallThresholdMs
        it.minHealthyLifetimeMs = minHealthyLifetimeMs
        it.watchdogEnabled = watchdogEnabled
        it.governanceProfile = governanceProfile
    }

    companion object {
        /**
         * Default bind address constant.
         */
        const val DEFAULT_BIND_ADDRESS: String = ""

        /**
         * Set of allowed bind addresses for local proxy server.
         * This prevents accidental public exposure.
         */
        private val ALLOWED_BIND_ADDRESSES = setOf(
            Hf8d9d0c8._se_v1("").intern(),
            Hf8d9d0c8._se_v1("").intern(),
            Hf8d9d0c8._se_v1("").intern()
        )

        /**
         * Validate bind address is in the allowed set (case-insensitive).
         *
         * @param address The bind address to validate
         * @return true if address is allowed, false otherwise
         */
        fun isValidBindAddress(address: String): Boolean {
            return ALLOWED_BIND_ADDRESSES.contains(address.lowercase(Locale.getDefault()))
        }

        /**
         * Create a default TCP proxy options.
         */
        fun tcpDefault() = ProxyOptions(protocol = ProxyProtocol.TCP)

        /**
         * Create a default UDP proxy options.
         */
        fun udpDefault() = ProxyOptions(protocol = ProxyProtocol.UDP)
    }

    class Builder {
        private var port: Int = 0
        private var protocol: ProxyProtocol = ProxyProtocol.TCP
        private var bindAddress: String = Hf8d9d0c8._se_v1("").intern()
        private var failoverBehavior: FailoverBehavior = FailoverBehavior.TRANSPARENT
        private var failoverTimeoutMs: Long = 5000
        private var failoverBufferSize: Int = 4 * 1024 * 1024
        private var sessionTimeoutMs: Long = 60_000
        private var maxTcpSessions: Int = 100
        private var maxUdpSessions: Int = 1000
        private var tcpAcceptRateLimitPerSec: Int = 0
        private var tcpAcceptBurst: Int = 0
        private var tcpNodeConnectMaxConcurrent: Int = 8
        private var tcpNodeConnectPermitTimeoutMs: Long = 3_000
        private var nodeDialTimeoutMs: Int = 3_000
        private var uploadReadChunkBytes: Int = 256 * 1024
        private var warmPoolEnabled: Boolean = false
        private var tcpSessionTimeoutMs: Long = 300_000
        private var nodeReadTimeoutMs: Int = 30_000
        private var vpnBypassEnabled: Boolean = true
        private var debugLogging: Boolean = false
        private var nodeStuckThresholdMs: Long = 300_000
        private var clientActiveThresholdMs: Long = 5_000
        private var networkChangeDebounceMs: Long = 500
        private var networkChangeCooldownMs: Long = 3_000
        private var goodputMonitorEnabled: Boolean = true
        private var activeTransferWindowMs: Long = 500
        private var stickyDataRoute: Boolean = true
        private var routeStallThresholdMs: Long = 10_000
        private var minHealthyLifetimeMs: Long = 5_000
        private var watchdogEnabled: Boolean = true
        private var governanceProfile: GovernanceProfile = GovernanceProfile.ERROR_LATCH_FULL_CLOSE

        /**
         * Set port to bind the local proxy server. 0 = auto-assign.
         */
        fun port(value: Int) = apply { this.port = value }

        /**
         * Set protocol to proxy.
         */
        fun protocol(value: ProxyProtocol) = apply { this.protocol = value }

        /**
         * Set address to bind to.
         * Must be one of the allowed bind addresses; checked in [build].
         */
        fun bindAddress(value: String) = apply {
            this.bindAddress = value
        }

        /**
         * Set failover behavior when node fails.
         */
        fun failoverBehavior(value: FailoverBehavior) = apply {
            this.failoverBehavior = value
        }

        /**
         * Set failover timeout in milliseconds.
         */
        fun failoverTimeoutMs(value: Long) = apply { this.failoverTimeoutMs = value }

        /**
         * Set maximum failover buffer size in bytes.
         */
        fun failoverBufferSize(value: Int) = apply { this.failoverBufferSize = value }

        /**
         * Set session idle timeout in milliseconds.
         */
        fun sessionTimeoutMs(value: Long) = apply { this.sessionTimeoutMs = value }

        /**
         * Set maximum concurrent TCP sessions. 0 = unlimited.
         */
        fun maxTcpSessions(value: Int) = apply { this.maxTcpSessions = value }

        /**
         * Set maximum concurrent UDP sessions. 0 = unlimited.
         */
        fun maxUdpSessions(value: Int) = apply { this.maxUdpSessions = value }

        /**
         * Enable or disable daemon-wide TCP accept token-bucket limiting.
         */
        fun tcpAcceptRateLimitPerSec(value: Int) = apply {
            this.tcpAcceptRateLimitPerSec = value
        }

        /**
         * Set the TCP accept burst allowance.
         */
        fun tcpAcceptBurst(value: Int) = apply { this.tcpAcceptBurst = value }

        /**
         * Set concurrent TCP node-connect permits. 0 disables the limiter.
         */
        fun tcpNodeConnectMaxConcurrent(value: Int) = apply {
            this.tcpNodeConnectMaxConcurrent = value
        }

        /**
         * Set the maximum wait for a node-connect lifecycle permit.
         */
        fun tcpNodeConnectPermitTimeoutMs(value: Long) = apply {
            this.tcpNodeConnectPermitTimeoutMs = value
        }

        /**
         * Set the internal route-dial timeout.
         */
        fun nodeDialTimeoutMs(value: Int) = apply {
            this.nodeDialTimeoutMs = value
        }

        /**
         * Set the native upload read slice, bounded to 4 KiB–1 MiB.
         */
        fun uploadReadChunkBytes(value: Int) = apply {
            this.uploadReadChunkBytes = value
        }

        @Deprecated(
            message = "Warm pool was removed upstream; true is rejected by the native runtime",
        )
        fun warmPoolEnabled(value: Boolean) = apply { warmPoolEnabled = value }

        /**
         * Set TCP idle timeout in milliseconds. Set to 0 to disable.
         */
        fun tcpSessionTimeoutMs(value: Long) = apply { this.tcpSessionTimeoutMs = value }

        /**
         * Set per-packet read timeout in milliseconds for SOCKS5 node connections.
         */
        fun nodeReadTimeoutMs(value: Int) = apply { this.nodeReadTimeoutMs = value }

        /**
         * Enable or disable VPN bypass for proxy node connections.
         * When true (default), SOCKS5 node traffic is routed via real network
         * interface using Android Network API, preventing leaks.
         */
        fun vpnBypassEnabled(value: Boolean) = apply { vpnBypassEnabled = value }

        /**
         * Enable or disable verbose debug logging in the native engine.
         * Should be false for production.
         */
        fun debugLogging(value: Boolean) = apply { debugLogging = value }

        /**
         * Set node stuck detection threshold in milliseconds.
         * Sessions where the node connection hasn't sent data for this duration
         * while the client is actively sending, will be freed. Set to 0 to disable.
         * Helps recover from half-open TCP connections after network changes.
         */
        fun nodeStuckThresholdMs(value: Long) = apply { nodeStuckThresholdMs = value }

        /**
         * Set client-active threshold in milliseconds.
         * The client is considered "actively sending" if data was received from it
         * within this window. Used in conjunction with nodeStuckThresholdMs.
         */
        fun clientActiveThresholdMs(value: Long) = apply { clientActiveThresholdMs = value }

        /**
         * Set network-change debounce window in milliseconds.
         * Multiple network callbacks within this window after the first
         * one collapse into a single rebuild decision. Defense against
         * flapping Wi-Fi/LTE switches.
         */
        fun networkChangeDebounceMs(value: Long) = apply { networkChangeDebounceMs = value }

        /**
         * Set network-change cooldown window in milliseconds.
         * After a rebuild fires, additional network events within this
         * window are logged but do not trigger another rebuild.
         */
        fun networkChangeCooldownMs(value: Long) = apply { networkChangeCooldownMs = value }

        /**
         * Set the goodput monitor observe-only flag.
         *
         * When true (default), a UDP association probe runs in-process and
         * emits Info-level log lines on ambiguous UDP associations.
         */
        fun goodputMonitorEnabled(value: Boolean) = apply {
            this.goodputMonitorEnabled = value
        }

        /**
         * Set the active-transfer-window threshold in milliseconds.
         *
         * Idle samples below this window count as IN_FLIGHT (mid-transfer
         * pause), above as IDLE (genuine inactivity). Default 500 ms.
         * Must be >= 0.
         */
        fun activeTransferWindowMs(value: Long) = apply {
            require(value >= 0) { Hf8d9d0c8._se_v1("").intern() + value }
            this.activeTransferWindowMs = value
        }

        /** Enable/disable positive-only sticky streams for repeated node targets. */
        fun stickyDataRoute(value: Boolean) = apply {
            this.stickyDataRoute = value
        }

        /**
         * Set the route-stall threshold for zero-active-send stall
         * evidence in milliseconds. Must be > 0. Paired with
         * activeTransferWindowMs.
         */
        fun routeStallThresholdMs(value: Long) = apply {
            require(value > 0) { Hf8d9d0c8._se_v1("").intern() + value }
            this.routeStallThresholdMs = value
        }

        /**
         * Minimum healthy lifetime gate — endSession timestamps must
         * meet this lifetime before contributing streak/confirmed.
         * Guards against rapid connect/drop farming an `intact` streak.
         * Default 5_000 ms.
         */
        fun minHealthyLifetimeMs(value: Long) = apply {
            require(value >= 0) { Hf8d9d0c8._se_v1("").intern() + value }
            this.minHealthyLifetimeMs = value
        }

        /**
         * Enable/disable the meta-watchdog. Default on. Disable only for
         * emergency rollback or controlled staging.
         */
        fun watchdogEnabled(value: Boolean) = apply {
            this.watchdogEnabled = value
        }

        /**
         * Set the governance profile. Default retains
         * ERROR_LATCH_FULL_CLOSE; direct-only integrations may opt into
         * BAN_ELIGIBLE_ONLY.
         */
        fun governanceProfile(value: GovernanceProfile) = apply {
            this.governanceProfile = value
        }

        /**
         * Build the ProxyOptions instance.
         */
        fun build(): ProxyOptions {
            val options = ProxyOptions(
                port = port,
                protocol = protocol,
                bindAddress = bindAddress,
                failoverBehavior = failoverBehavior,
                failoverTimeoutMs = failoverTimeoutMs,
                failoverBufferSize = failoverBufferSize,
                sessionTimeoutMs = sessionTimeoutMs,
                maxTcpSessions = maxTcpSessions,
                maxUdpSessions = maxUdpSessions,
                tcpSessionTimeoutMs = tcpSessionTimeoutMs,
                nodeReadTimeoutMs = nodeReadTimeoutMs,
                vpnBypassEnabled = vpnBypassEnabled,
                debugLogging = debugLogging,
                nodeStuckThresholdMs = nodeStuckThresholdMs,
                clientActiveThresholdMs = clientActiveThresholdMs,
                networkChangeDebounceMs = networkChangeDebounceMs,
                networkChangeCooldownMs = networkChangeCooldownMs,
                tcpAcceptRateLimitPerSec = tcpAcceptRateLimitPerSec,
                tcpAcceptBurst = tcpAcceptBurst,
                tcpNodeConnectMaxConcurrent = tcpNodeConnectMaxConcurrent,
                tcpNodeConnectPermitTimeoutMs = tcpNodeConnectPermitTimeoutMs,
                nodeDialTimeoutMs = nodeDialTimeoutMs,
                uploadReadChunkBytes = uploadReadChunkBytes,
                warmPoolEnabled = warmPoolEnabled,
            )
            options.stickyDataRoute = stickyDataRoute
            options.goodputMonitorEnabled = goodputMonitorEnabled
            options.activeTransferWindowMs = activeTransferWindowMs
            options.routeStallThresholdMs = routeStallThresholdMs
            options.minHealthyLifetimeMs = minHealthyLifetimeMs
            options.watchdogEnabled = watchdogEnabled
            options.governanceProfile = governanceProfile
            return options
        }
    }
}
