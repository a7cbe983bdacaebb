/*
 * Turns numeric IPv4 seeds into NodeInfo entries. Single seeds map one to one, and each segment
 * expands to count consecutive addresses. A port missing on an entry falls back to the block
 * defaults dp and cp, and then to 0.
 */
package io.welteza.sdk.dns

import io.welteza.sdk.EncodedDiscreteSeedJson
import io.welteza.sdk.EncodedDiscreteSeedSegmentJson
import io.welteza.sdk.resolver.NodeInfo

/** Expands the numeric IPv4 seeds and seed segments of a failsafe block into nodes. */
internal object DiscreteSeedExpander {
    fun expand(
        dseeds: List<EncodedDiscreteSeedJson>,
        segments: List<EncodedDiscreteSeedSegmentJson>,
        dp: Int?,
        cp: Int?,
    ): List<NodeInfo> {
        val seeds = dseeds.map { node(it.ip4, it.port ?: dp, it.controlPort ?: cp, it.region) }
        val runs = segments.flatMap { seg ->
            (0 until seg.count).map { node(seg.ip4 + it, seg.port ?: dp, seg.controlPort ?: cp, seg.region) }
        }
        return seeds + runs
    }

    private fun node(ip4: Long, dataPort: Int?, controlPort: Int?, region: String?): NodeInfo {
        val host = (3 downTo 0).joinToString(".") { ((ip4 shr (8 * it)) and 0xff).toString() }
        return NodeInfo(host, host, dataPort ?: 0, controlPort ?: 0, region.orEmpty())
    }
}
