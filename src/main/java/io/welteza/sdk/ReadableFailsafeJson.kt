package io.welteza.sdk

import kotlinx.serialization.Serializable

/**
 * Readable JSON form of the failsafe configuration.
 */
@Serializable
data class ReadableFailsafeJson(
    val enabled: Boolean,
    val scheduler_urls: List<String>,
    val cdn_urls: List<String>,
    val dns_txt_domains: List<String> = emptyList(),
    val environment: String = "",
    val direct_connect: ReadableDirectConnectJson? = null,
    val edge_nodes: ReadableEdgeNodesJson? = null
)
