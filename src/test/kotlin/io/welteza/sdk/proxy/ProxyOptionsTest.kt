/*
 * Checks the proxy option class: that builder setters reach both the constructor parameters and
 * the mutable properties set after construction, the validation enforced at construction and in
 * setters, the defaults and copies, and that the identity value tracks field changes. Positional
 * constructor calls pin the parameter order, so reordering parameters breaks these tests.
 */
package io.welteza.sdk.proxy

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class ProxyOptionsTest {
    private fun refused(block: () -> Unit) {
        assertThrows(IllegalArgumentException::class.java) { block() }
    }

    @Suppress("DEPRECATION")
    @Test
    fun builderSettersLandIncludingPostConstructionFields() {
        val o = ProxyOptions.Builder()
            .port(2000).protocol(ProxyProtocol.UDP).bindAddress("").failoverBehavior(FailoverBehavior.TRANSPARENT)
            .failoverTimeoutMs(1).failoverBufferSize(2048).sessionTimeoutMs(3).maxTcpSessions(4).maxUdpSessions(5)
            .tcpAcceptRateLimitPerSec(6).tcpAcceptBurst(7).tcpNodeConnectMaxConcurrent(8)
            .tcpNodeConnectPermitTimeoutMs(9).nodeDialTimeoutMs(10).uploadReadChunkBytes(8192).warmPoolEnabled(true)
            .tcpSessionTimeoutMs(11).nodeReadTimeoutMs(12).vpnBypassEnabled(false).debugLogging(true)
            .nodeStuckThresholdMs(9000).clientActiveThresholdMs(13).networkChangeDebounceMs(14)
            .networkChangeCooldownMs(15).goodputMonitorEnabled(false).activeTransferWindowMs(16)
            .stickyDataRoute(false).routeStallThresholdMs(17).minHealthyLifetimeMs(18).watchdogEnabled(false)
            .governanceProfile(GovernanceProfile.BAN_ELIGIBLE_ONLY)
            .build()
        // The constructor's 24 parameters run in their own order, with the session and read
        // timeouts after the UDP limit and the accept and dial settings near the end. The
        // builder's other seven fields are properties, checked below.
        assertEquals(
            ProxyOptions(2000, ProxyProtocol.UDP, "", FailoverBehavior.TRANSPARENT, 1, 2048, 3, 4, 5, 11, 12, false, true,
                9000, 13, 14, 15, 6, 7, 8, 9, 10, 8192, true),
            o,
        )
        assertEquals(listOf<Any>(false, 16L, false, 17L, 18L, false, GovernanceProfile.BAN_ELIGIBLE_ONLY),
            listOf(o.goodputMonitorEnabled, o.activeTransferWindowMs, o.stickyDataRoute, o.routeStallThresholdMs,
                o.minHealthyLifetimeMs, o.watchdogEnabled, o.governanceProfile))
    }

    @Test
    fun initRules() {
        ProxyOptions(port = 1024)
        // Ports below 1024 or above the 16-bit range are refused; 1024 itself is accepted.
        refused { ProxyOptions(port = 80) }
        refused { ProxyOptions(port = 70000) }
        // A wildcard bind address, a buffer of 100 bytes, zero timeouts and negative limits are
        // all refused.
        refused { ProxyOptions(bindAddress = "0.0.0.0") }
        refused { ProxyOptions(failoverBufferSize = 100) }
        refused { ProxyOptions(failoverTimeoutMs = 0) }
        refused { ProxyOptions(sessionTimeoutMs = 0) }
        refused { ProxyOptions(nodeReadTimeoutMs = 0) }
        refused { ProxyOptions(nodeDialTimeoutMs = 0) }
        refused { ProxyOptions(tcpNodeConnectPermitTimeoutMs = 0) }
        refused { ProxyOptions(tcpSessionTimeoutMs = -1) }
        refused { ProxyOptions(maxTcpSessions = -1) }
        refused { ProxyOptions(maxUdpSessions = -1) }
        refused { ProxyOptions(tcpNodeConnectMaxConcurrent = -1) }
        // The accept rate and burst must be set together; either one alone is refused.
        ProxyOptions(tcpAcceptRateLimitPerSec = 5, tcpAcceptBurst = 10)
        refused { ProxyOptions(tcpAcceptRateLimitPerSec = 5) }
        refused { ProxyOptions(tcpAcceptBurst = 5) }
        // A zero stuck threshold is accepted, while a positive one equal to the client-active
        // threshold is refused.
        ProxyOptions(nodeStuckThresholdMs = 0)
        refused { ProxyOptions(nodeStuckThresholdMs = 5_000, clientActiveThresholdMs = 5_000) }
        // The cooldown may not be shorter than the debounce, here 499 against 500.
        refused { ProxyOptions(networkChangeDebounceMs = 500, networkChangeCooldownMs = 499) }
        // Chunk sizes one below 4096 and one above 1048576 are refused.
        refused { ProxyOptions(uploadReadChunkBytes = 4095) }
        refused { ProxyOptions(uploadReadChunkBytes = 1048577) }
    }

    @Test
    fun settersCheckTheirValues() {
        val o = ProxyOptions.tcpDefault()
        // The mutable properties check values both on assignment and in the builder, rejecting
        // negative windows and lifetimes and a zero stall threshold.
        refused { o.activeTransferWindowMs = -1 }
        refused { o.routeStallThresholdMs = 0 }
        refused { o.minHealthyLifetimeMs = -1 }
        refused { ProxyOptions.Builder().activeTransferWindowMs(-1) }
        refused { ProxyOptions.Builder().routeStallThresholdMs(0) }
        refused { ProxyOptions.Builder().minHealthyLifetimeMs(-1) }
        o.routeStallThresholdMs = 1
        assertEquals(1L, o.routeStallThresholdMs)
    }

    @Test
    fun defaultsCopyAndIdentity() {
        assertEquals(ProxyProtocol.TCP, ProxyOptions.tcpDefault().protocol)
        assertEquals(ProxyProtocol.UDP, ProxyOptions.udpDefault().protocol)

        val warm = ProxyOptions(warmPoolEnabled = true)
        // This copy passes 23 positional values and leaves out the warm-pool flag, which comes
        // back false although the source had it true.
        val copied = warm.copy(2000, warm.protocol, warm.bindAddress, warm.failoverBehavior, warm.failoverTimeoutMs,
            warm.failoverBufferSize, warm.sessionTimeoutMs, warm.maxTcpSessions, warm.maxUdpSessions,
            warm.tcpSessionTimeoutMs, warm.nodeReadTimeoutMs, warm.vpnBypassEnabled, warm.debugLogging,
            warm.nodeStuckThresholdMs, warm.clientActiveThresholdMs, warm.networkChangeDebounceMs,
            warm.networkChangeCooldownMs, warm.tcpAcceptRateLimitPerSec, warm.tcpAcceptBurst,
            warm.tcpNodeConnectMaxConcurrent, warm.tcpNodeConnectPermitTimeoutMs, warm.nodeDialTimeoutMs,
            warm.uploadReadChunkBytes)
        assertEquals(2000, copied.port)
        assertTrue(warm.warmPoolEnabled)
        assertFalse(copied.warmPoolEnabled)
        val tuned = ProxyOptions.Builder().watchdogEnabled(false).stickyDataRoute(false)
            .governanceProfile(GovernanceProfile.BAN_ELIGIBLE_ONLY).build().copy(port = 2001)
        assertEquals(listOf<Any>(2001, false, false, GovernanceProfile.BAN_ELIGIBLE_ONLY),
            listOf(tuned.port, tuned.watchdogEnabled, tuned.stickyDataRoute, tuned.governanceProfile))

        val first = ProxyOptions.udpDefault()
        val second = ProxyOptions.udpDefault()
        // Two separate defaults give equal identities. Changing the governance profile on one, or
        // comparing against the TCP default, makes them differ.
        assertEquals(ProxyOptionsIdentity.from(first), ProxyOptionsIdentity.from(second))
        second.governanceProfile = GovernanceProfile.BAN_ELIGIBLE_ONLY
        assertNotEquals(ProxyOptionsIdentity.from(first), ProxyOptionsIdentity.from(second))
        assertNotEquals(ProxyOptionsIdentity.from(first), ProxyOptionsIdentity.from(ProxyOptions.tcpDefault()))
    }
}
