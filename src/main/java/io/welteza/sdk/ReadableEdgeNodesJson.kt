/*
 * Serializable holder for a version, ttl_seconds and a list of entries.
 */
package io.welteza.sdk

import kotlinx.serialization.Serializable

/**
 * Property names, including ttl_seconds, are used unchanged as JSON keys.
 */
@Serializable
data class ReadableEdgeNodesJson(
    val version: Int,
    val ttl_seconds: Int,
    val entries: List<ReadableEdgeNodeEntryJson>
)
