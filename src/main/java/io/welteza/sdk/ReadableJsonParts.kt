/*
 * Serializable shapes of the readable JSON form: short-keyed option flags and counts,
 * direct-connect address lists per protocol, and edge-node entries with a required region.
 */
package io.welteza.sdk

import kotlinx.serialization.Serializable

@Serializable
data class ReadableOptionsJson(
    val sg: Boolean,
    val rc: Int,
    val rd: Long,
    val rb: Long,
    val mr: Int,
    val ri: Long,
    val v6: Boolean,
)

@Serializable
data class ReadableDirectConnectJson(val u: List<String>, val t: List<String>)

@Serializable
data class ReadableEdgeNodeEntryJson(val addr: String, val region: String)
