/*
 * Holds optional settings decoded from JSON; every field is nullable with a null default, so an
 * absent key decodes as null.
 */
package io.welteza.sdk

import kotlinx.serialization.Serializable

/**
 * JSON keys match the property names exactly, because no field is renamed.
 */
@Serializable
data class EncodedOptionsJson(
    val sg: Boolean? = null,
    val rc: Int? = null,
    val rd: Long? = null,
    val rb: Long? = null,
    val mr: Int? = null,
    val ri: Long? = null,
    val v6: Boolean? = null,
    val pathCHedgeDelayMs: Long? = null,
    val bootFastPathCacheFreshTtlMs: Long? = null,
    val bootFastPathCacheStaleTtlMs: Long? = null,
    val bootFastPathCacheFreshTtlMsShort: Long? = null,
    val bootFastPathCacheStaleTtlMsShort: Long? = null,
)
