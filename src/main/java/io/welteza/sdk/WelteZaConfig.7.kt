package io.welteza.sdk

import apkmanager.stringen.v1.Hf8d9d0c8
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.zip.GZIPInputStream
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration

class WelteZaConfig private constructor(
    val uid: String,
    val publicLineDomains: List<String>,
    val isMultiInstanceMode: Boolean,
) {
    companion object {
        private val jsonParser = Json(
            JsonConfiguration(
                encodeDefaults = false,
                strictMode = false,
            )
        )

        private val prettyJson = Json(
            JsonConfiguration(
                encodeDefaults = true,
                strictMode = false,
                prettyPrint = true,
            )
        )

        fun decodeToReadableJson(encoded: String): String {
            require(encoded.isNotBlank()) { Hf8d9d0c8._se_v1("").intern() }
            val encodedEnvelope = splitEncodedEnvelope(encoded)

            val gzipBytes = try {
                Base64.getUrlDecoder().decode(encodedEnvelope)
            } catch (throwable: Exception) {
                throw IllegalArgumentException(Hf8d9d0c8._se_v1("").intern() + throwable.message)
            }

            val rawJson = try {
                ByteArrayInputStream(gzipBytes).use { bytesIn ->
                    GZIPInputStream(bytesIn).use { gzipIn ->
                        ByteArrayOutputStream().use { bytesOut ->
                            gzipIn.copyTo(bytesOut)
                            bytesOut.toString(Charsets.UTF_8.name())
                        }
                    }
                }
            } catch (throwable: Exception) {
                throw IllegalArgumentException(Hf8d9d0c8._se_v1("").intern() + throwable.message)
            }

            val sourceConfig = try {
                jsonParser.parse(EncodedConfigJson.serializer(), rawJson)
            } catch (throwable: Exception) {
                throw IllegalArgumentException(Hf8d9d0c8._se_v1("").intern() + throwable.message)
            }

            val tier0Domains = sourceConfig.ev
                ?: sourceConfig.f?.v
                ?: ""
            val readableConfig = ReadableConfigJson(
                uid = sourceConfig.v,
                protocol = sourceConfig.i,
                host = sourceConfig.k,
                port = sourceConfig.p ?: Hf8d9d0c8._se_v1("").intern(),
                httpBasePath = sourceConfig.a ?: "",
                timeoutMs = sourceConfig.t ?: 5_000L,
                encryptionKey = sourceConfig.l ?: Hf8d9d0c8._se_v1("").intern(),
                sdkDnsMode = SdkDnsMode.parse(sourceConfig.sdkDnsMode).wireValue,
                publicLineDomains = sourceConfig.publicLineDomains
                    ?: sourceConfig.pl
                    ?: emptyList(),
                ev = tier0Domains,
                f = sourceConfig.f?.let { failsafe ->
                    ReadableFailsafeJson(
                        e = failsafe.e,
                        s = failsafe.s ?: emptyList(),
                        c = failsafe.c ?: emptyList(),
                        n = failsafe.n ?: emptyList(),
                        ev = tier0Domains,
                        d = failsafe.d?.let { direct ->
                            ReadableDirectConnectJson(
                                u = direct.u ?: emptyList(),
                                t = direct.t ?: emptyList(),
                            )
                        },
                        eg = failsafe.eg?.let { edgeNodes ->
                            ReadableEdgeNodesJson(
                                version = edgeNodes.version,
                                ttl_seconds = edgeNodes.ttl_seconds,
                                entries = edgeNodes.entries.map { entry ->
                                    ReadableEdgeNodeEntryJson(
                                        addr = entry.addr,
                                        region = entry.region,
                                    )
                                },
                            )
                        },
                    )
                },
                o = sourceConfig.o?.let { options ->
                    ReadableOptionsJson(
                        sg = options.sg ?: true,
                        rc = options.rc ?: 3,
                        rd = options.rd ?: 100L,
                        rb = options.rb ?: 1_000L,
                        mr = options.mr ?: 5,
                        ri = options.ri ?: 300_000L,
                        v6 = options.v6 ?: true,
                    )
                },
            )
            return prettyJson.stringify(ReadableConfigJson.serializer(), readableConfig)
        }

        /**
         * 单实例走当前配置对应 protocol；
         * 多实例模式不支持此方法，直接抛出 UnsupportedOperationException。
         */
        internal fun encodeForNative(config: WelteZaConfig): String {
            if (config.isMultiInstanceMode) {
                throw UnsupportedOperationException(
                    Hf8d9d0c8._se_v1("").intern()
                )
            }
            return encodeForNative(config, config.protocol)
        }

    }

}
