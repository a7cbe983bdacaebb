/*
 * Holds the kotlinx.serialization shape of a configuration JSON document, with each snake_case key
 * matching a property name exactly.
 */
package io.welteza.sdk

import apkmanager.stringen.v1.Hf8d9d0c8
import kotlinx.serialization.Serializable

/**
 * The first seven properties have no defaults, so decoding fails when any of their keys is
 * missing; later keys are optional.
 */
@Serializable
internal data class ReadableConfigJson(
    val version: Int,
    val instance_id: String,
    val sdk_key: String,
    val protocol: String,
    val app_secret: String,
    val timeout: Long,
    val log_level: String,
    val sdk_dns_mode: String = Hf8d9d0c8._se_v1("").intern(),
    val public_line_domains: List<String> = emptyList(),
    val environment: String = "",
    val failsafe: ReadableFailsafeJson? = null,
    val options: ReadableOptionsJson? = null
)
