package io.welteza.sdk

import kotlinx.serialization.Serializable

/**
 * Seed entry: IPv4 address as a number, with optional [port], [controlPort] and [region].
 */
@Serializable
internal data class EncodedDiscreteSeedJson(
    val ip4: Long,
    val port: Int? = null,
    val controlPort: Int? = null,
    val region: String? = null,
)
