package io.welteza.sdk

import kotlinx.serialization.Serializable

@Serializable
data class EncodedWsFailsafeJson(val n: List<String>? = null)

/**
 * Each list may be null when absent, which is distinct from an empty list.
 */
@Serializable
data class EncodedDirectConnectJson(val u: List<String>? = null, val t: List<String>? = null)

/**
 * Every field has a default, so a block missing version, ttl_seconds or entries still decodes.
 */
@Serializable
data class EncodedEdgeNodesJson(
    val version: Int = 0,
    val ttl_seconds: Int = 0,
    val entries: List<EncodedEdgeNodeEntryJson> = emptyList(),
)

/**
 * addr has no default, so an entry without it fails to decode.
 */
@Serializable
data class EncodedEdgeNodeEntryJson(val addr: String, val region: String = "")

/** A run of [count] consecutive IPv4 seeds from [ip4], sharing the optional ports and region. */
@Serializable
internal data class EncodedDiscreteSeedSegmentJson(
    val ip4: Long,
    val count: Int = 1,
    val port: Int? = null,
    val controlPort: Int? = null,
    val region: String? = null,
)
