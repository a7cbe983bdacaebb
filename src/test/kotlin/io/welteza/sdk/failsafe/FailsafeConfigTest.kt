/*
 * Checks the failsafe configuration: that every builder setter reaches its field, how WebSocket
 * URLs are derived, when a direct-connect setup counts as present, and how a compact JSON seed
 * block expands into node records. Equality against a positionally built instance pins the
 * constructor's parameter order, so reordering those parameters breaks the first test.
 */
package io.welteza.sdk.failsafe

import io.welteza.sdk.EncodedDiscreteSeedJson
import io.welteza.sdk.EncodedDiscreteSeedSegmentJson
import io.welteza.sdk.EncodedFailsafeJson
import io.welteza.sdk.resolver.NodeInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FailsafeConfigTest {
    @Test
    fun builderSettersLand() {
        val direct = DirectConnectConfig(listOf("1.1.1.1:1"), listOf("2.2.2.2:2"))
        val node = NodeInfo("n", "3.3.3.3", 1, 2, "r")
        val c = FailsafeConfig.Builder()
            .schedulerUrls(listOf("https://s")).cdnUrls(listOf("https://c")).dnsTxtDomains(listOf("d"))
            .environment("env").enableWebSocket(false).webSocketUrls(listOf("wss://w")).enableProbing(false)
            .probeIntervalMs(1).switchTimeoutMs(2).retryCount(3).retryDelayMs(4).staggerMs(5).pathCHedgeDelayMs(6)
            .blacklistTtlMs(7).cacheMaxAgeMs(8).enableCache(false).cacheDir("/tmp/x").directConnect(direct)
            .discreteSeedNodes(listOf(node)).debug(true)
            .build()
        // Fields the builder never set keep their defaults: the WebSocket TXT domains take
        // DEFAULT_WS_DNS_TXT_DOMAINS and the list before the seed nodes stays empty.
        assertEquals(
            FailsafeConfig(listOf("https://s"), listOf("https://c"), listOf("d"), FailsafeConfig.DEFAULT_WS_DNS_TXT_DOMAINS,
                "env", false, listOf("wss://w"), false, 1, 2, 3, 4, 5, 6, 7, 8, false, "/tmp/x", direct,
                emptyList(), listOf(node), true),
            c,
        )
    }

    @Test
    fun webSocketUrlsAndDirectConnect() {
        assertEquals(listOf("wss://explicit"),
            FailsafeConfig(schedulerUrls = listOf("https://s"), webSocketUrls = listOf("wss://explicit")).effectiveWebSocketUrls)
        // With no explicit WebSocket URLs the scheduler URL is used, with its doubled trailing
        // slash reduced to one.
        assertEquals(listOf("https://s.test/"), FailsafeConfig.withSchedulers("https://s.test//").effectiveWebSocketUrls)

        val direct = FailsafeConfig.withDirectConnect(listOf("1.1.1.1:1"), listOf("2.2.2.2:2"))
        assertTrue(direct.hasDirectConnect())
        assertEquals(listOf("1.1.1.1:1"), direct.getDirectConnectAddresses(""))
        // A protocol name such as quic gets an empty list, although both address lists are filled.
        assertEquals(emptyList<String>(), direct.getDirectConnectAddresses("quic"))
        // Empty address lists do not count as direct connect, and neither does the default
        // configuration.
        assertFalse(FailsafeConfig.withDirectConnect(emptyList(), emptyList()).hasDirectConnect())
        assertFalse(FailsafeConfig.default().hasDirectConnect())
    }

    @Test
    fun discreteSeedsExpandToDottedNodes() {
        val block = EncodedFailsafeJson(
            dseeds = listOf(EncodedDiscreteSeedJson(ip4 = 0x01020304, port = 7, region = "eu")),
            segments = listOf(EncodedDiscreteSeedSegmentJson(ip4 = 0x0A0000FE, count = 2, controlPort = 9)),
            dp = 80, cp = 81,
        )
        assertEquals(
            listOf(
                NodeInfo("1.2.3.4", "1.2.3.4", 7, 81, "eu"),
                NodeInfo("10.0.0.254", "10.0.0.254", 80, 9, ""),
                NodeInfo("10.0.0.255", "10.0.0.255", 80, 9, ""),
            ),
            block.toDiscreteSeedNodes(),
        )
        // A block with no seeds or segments expands to nothing.
        assertEquals(emptyList<NodeInfo>(), EncodedFailsafeJson().toDiscreteSeedNodes())
    }
}
