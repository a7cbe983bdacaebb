/*
 * Holds a serializable failsafe block with short-keyed fields and turns its discrete-seed data
 * into node entries by passing dseeds, segments, dp and cp to DiscreteSeedExpander.
 */
package io.welteza.sdk

import io.welteza.sdk.dns.DiscreteSeedExpander
import io.welteza.sdk.resolver.NodeInfo
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so JSON may omit any key; e then becomes true and the rest null.
 */
@Serializable
internal data class EncodedFailsafeJson(
    val e: Boolean = true,
    val s: List<String>? = null,
    val c: List<String>? = null,
    val n: List<String>? = null,
    val wsFailsafe: EncodedWsFailsafeJson? = null,
    val v: String? = null,
    val d: EncodedDirectConnectJson? = null,
    @Deprecated("f.eg is compatibility-only and is never installed into the native runtime")
    val eg: EncodedEdgeNodesJson? = null,
    val dseeds: List<EncodedDiscreteSeedJson>? = null,
    val segments: List<EncodedDiscreteSeedSegmentJson>? = null,
    val dp: Int? = null,
    val cp: Int? = null,
) {
    /**
     * Expand this failsafe block's discrete-seed nodes.
     *
     * Returns an empty list when neither [dseeds] nor [segments] is present.
     */
    fun toDiscreteSeedNodes(): List<NodeInfo> {
        // Both absent or empty means no expansion at all.
        if (dseeds.isNullOrEmpty() && segments.isNullOrEmpty()) return emptyList()
        // Only one list needs to be present; a null one is passed as empty, while dp and cp may
        // pass through null.
        return DiscreteSeedExpander.expand(
            dseeds = dseeds ?: emptyList(),
            segments = segments ?: emptyList(),
            dp = dp,
            cp = cp,
        )
    }
}
