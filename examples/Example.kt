/*
 * Shows a host app going from configuration to a running proxy. A single-instance TCP config is
 * built with the builder, a multi-instance config is parsed from JSON, and proxy options are built
 * with port 18080. The native library named by the welteza.native.lib system property is loaded
 * before the first NativeBridge call. The create call gets the encoded config and every option,
 * and the handle it returns is then used for the line-pool refresh.
 */
import io.welteza.sdk.Protocol
import io.welteza.sdk.WelteZaConfig
import io.welteza.sdk.jni.NativeBridge
import io.welteza.sdk.proxy.ProxyOptions
import io.welteza.sdk.proxy.ProxyProtocol

/** A host app's use of the SDK: configure it, then create a proxy in the native core and refresh its line pool. */
fun main() {
    // This Builder gets no Context, so nothing is installed in VuioyAndroidBridgeNative; the
    // Builder(context) form used in the tests does install one.
    val config = WelteZaConfig.Builder()
        .sdkKey("example-sdk-key")
        .instanceId("example-instance")
        .protocol(Protocol.TCP)
        .directAddr("127.0.0.1:9000")
        .build()
    println("built config:  sdkKey=${config.sdkKey} instanceId=${config.instanceId} protocol=${config.protocol}")

    // udpInstanceId and tcpInstanceId stand in place of a single instanceId, so
    // getInstanceIdFor(Protocol.TCP) picks "t1".
    val parsed = WelteZaConfig.fromJson("""{"sdkKey":"json-key","udpInstanceId":"u1","tcpInstanceId":"t1"}""")
    println("parsed config: multi-instance=${parsed.isMultiInstanceMode()} tcp=${parsed.getInstanceIdFor(Protocol.TCP)}")

    val options = ProxyOptions.Builder().protocol(ProxyProtocol.TCP).port(18080).build()
    println("proxy options: port=${options.port} protocol=${options.protocol}")

    // The host app ships and loads the native core; here that is the stand-in the build makes.
    System.load(System.getProperty("welteza.native.lib"))
    val o = options
    // Enum options cross the bridge as ordinals, so reordering the entries of ProxyProtocol,
    // FailoverBehavior or GovernanceProfile changes the numbers the native side receives.
    val handle = NativeBridge.nProxyCreateCompat(
        WelteZaConfig.encodeForNative(config), "example-client", o.port, o.protocol.ordinal, o.bindAddress,
        o.failoverBehavior.ordinal, o.failoverTimeoutMs, o.failoverBufferSize, o.sessionTimeoutMs, o.maxTcpSessions,
        o.maxUdpSessions, o.tcpSessionTimeoutMs, o.nodeReadTimeoutMs, o.vpnBypassEnabled, o.debugLogging,
        o.nodeStuckThresholdMs, o.clientActiveThresholdMs, o.networkChangeDebounceMs, o.networkChangeCooldownMs,
        o.tcpAcceptRateLimitPerSec, o.tcpAcceptBurst, o.tcpNodeConnectMaxConcurrent, o.tcpNodeConnectPermitTimeoutMs,
        o.nodeDialTimeoutMs, o.uploadReadChunkBytes, o.activeTransferWindowMs, o.stickyDataRoute,
        o.goodputMonitorEnabled, o.routeStallThresholdMs, o.minHealthyLifetimeMs, o.governanceProfile.ordinal,
        o.warmPoolEnabled,
    )
    println("proxy handle:  $handle")
    val refresh = NativeBridge.nProxyRefreshLinePoolDetailedCompat(handle)
    println("line pool:     detailed=${refresh.detailedSymbolAvailable} nodes=${refresh.legacyNodeCount}")
}
