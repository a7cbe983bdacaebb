/*
 * Immutable proxy health reading that pairs requested and bound ports with status, node count,
 * RTT, error code and flags.
 */
package io.welteza.sdk.proxy

import io.welteza.sdk.diagnostic.WelteZaErrorCode

data class ProxyHealthSnapshot(
    val requestedPort: Int,
    val boundPort: Int,
    val status: ProxyStatus,
    val activeNodeCount: Int,
    val recentRttMs: Int,
    val lastErrorCode: WelteZaErrorCode,
    val hasPortMismatch: Boolean,
    val hasRecentRtt: Boolean
)
