package io.welteza.sdk.resolver

import apkmanager.stringen.v1.Hf8d9d0c8

// Host part of an address; a trailing numeric port after a single ':' is dropped.
internal fun String.parseAddressHost(): String {
    val host = trim()
    return when {
        host.startsWith(Hf8d9d0c8._se_v1("").intern()) -> {
            val end = host.indexOf(']')
            if (end > 0) host.substring(1, end) else host
        }
        host.lastIndexOf(':') > 0 && host.count { it == ':' } == 1 -> {
            val idx = host.lastIndexOf(':')
            val port = host.substring(idx + 1)
            if (port.toIntOrNull() != null) host.substring(0, idx) else host
        }
        else -> host
    }
}

// Port part of an address, or 0 when it is missing or out of range.
internal fun String.parseAddressPort(): Int {
    val host = trim()
    return when {
        host.startsWith(Hf8d9d0c8._se_v1("").intern()) -> {
            val end = host.indexOf(']')
            val port = if (end > 0 && end + 1 < host.length && host[end + 1] == ':') {
                host.substring(end + 2).toIntOrNull() ?: 0
            } else 0
            if (port in MIN_PORT..MAX_PORT) port else 0
        }
        host.lastIndexOf(':') > 0 && host.count { it == ':' } == 1 -> {
            val idx = host.lastIndexOf(':')
            val raw = host.substring(idx + 1).toIntOrNull() ?: 0
            if (raw in MIN_PORT..MAX_PORT) raw else 0
        }
        else -> 0
    }
}

private const val MIN_PORT = 1
private const val MAX_PORT = 65535

/** A relay node: [host] with its data and control ports, and its [region] ("" when unknown). */
data class NodeInfo(
    val id: String,
    val host: String,
    val dataPort: Int,
    val controlPort: Int,
    val region: String,
)
