/*
 * Immutable value bundling proxy status, bound address, optional node and error, node count,
 * statistics and config text.
 */
package io.welteza.sdk.proxy

import io.welteza.sdk.resolver.NodeInfo

data class ProxyDiagnostics(
    val status: ProxyStatus,
    val boundAddress: String,
    val connectedNode: NodeInfo?,
    val availableNodes: Int,
    val lastError: String?,
    val statistics: ProxyStatistics,
    val configInfo: String
)
