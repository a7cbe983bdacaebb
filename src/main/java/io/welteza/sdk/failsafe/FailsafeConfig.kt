/*
 * Holds the settings for a failover client: scheduler, CDN, DNS TXT and WebSocket endpoints,
 * probing and retry timings, blacklist and cache lifetimes, and optional direct-connect addresses.
 * FailsafeConfig is an immutable data class whose constructor defaults all come from the companion
 * constants. It can be created directly, through the companion factories, or step by step with
 * Builder, whose fields start from the same constants and are copied into the constructor by
 * build(). A few members derive values at read time: WebSocket URLs from scheduler URLs, and
 * direct-connect addresses chosen by a protocol string.
 */
package io.welteza.sdk.failsafe

import apkmanager.stringen.v1.Hf8d9d0c8
import io.welteza.sdk.dns.DnsFailsafeConstants
import io.welteza.sdk.resolver.NodeInfo
import io.welteza.sdk.util.normalizeJoin

/**
 * Timing fields are in milliseconds, and no range checks happen here, so zero or negative values
 * pass straight through to whoever reads them. edgeNodes is still accepted and stored, but because
 * it carries a deprecation marker, passing it by name raises a compiler warning in callers.
 */
data class FailsafeConfig(
    val schedulerUrls: List<String> = DEFAULT_SCHEDULER_URLS,
    val cdnUrls: List<String> = DEFAULT_CDN_URLS,
    val dnsTxtDomains: List<String> = DEFAULT_DNS_TXT_DOMAINS,
    val wsDnsTxtDomains: List<String> = DEFAULT_WS_DNS_TXT_DOMAINS,
    val environment: String? = null,
    val enableWebSocket: Boolean = true,
    val webSocketUrls: List<String> = emptyList(),
    val enableProbing: Boolean = true,
    val probeIntervalMs: Long = DEFAULT_PROBE_INTERVAL_MS,
    val switchTimeoutMs: Long = DEFAULT_SWITCH_TIMEOUT_MS,
    val retryCount: Int = DEFAULT_RETRY_COUNT,
    val retryDelayMs: Long = DEFAULT_RETRY_DELAY_MS,
    val staggerMs: Long = DEFAULT_STAGGER_MS,
    val pathCHedgeDelayMs: Long = DEFAULT_PATHC_HEDGE_DELAY_MS,
    val blacklistTtlMs: Long = DEFAULT_BLACKLIST_TTL_MS,
    val cacheMaxAgeMs: Long = DEFAULT_CACHE_MAX_AGE_MS,
    val enableCache: Boolean = true,
    val cacheDir: String? = null,
    val directConnect: DirectConnectConfig? = null,
    @Deprecated("Legacy f.eg Path-C seeds are ignored; use signed dseeds/segments delivery")
    val edgeNodes: List<EdgeNodeSeed> = emptyList(),
    val discreteSeedNodes: List<NodeInfo> = emptyList(),
    val debug: Boolean = false
) {
    /** Explicit WebSocket URLs, or ones derived from the scheduler URLs when none are set. */
    val effectiveWebSocketUrls: List<String>
        get() = webSocketUrls.ifEmpty {
            // Each scheduler URL goes through two literal string replacements and then
            // normalizeJoin with a third constant, keeping list order and size; with no scheduler
            // URLs the result is empty. Because this is a getter, the mapping is redone on every
            // read rather than cached.
            schedulerUrls.map { url ->
                url.replace(Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern())
                    .replace(Hf8d9d0c8._se_v1("").intern(), Hf8d9d0c8._se_v1("").intern())
                    .normalizeJoin(Hf8d9d0c8._se_v1("").intern())
            }
        }

    /**
     * The argument is lowercased before it is matched against the two constant keys. An unmatched
     * protocol, or a null directConnect, gives an empty list rather than an error.
     */
    fun getDirectConnectAddresses(protocol: String): List<String> = when (protocol.lowercase()) {
        Hf8d9d0c8._se_v1("").intern() -> directConnect?.udpAddresses ?: emptyList()
        Hf8d9d0c8._se_v1("").intern() -> directConnect?.tcpAddresses ?: emptyList()
        else -> emptyList()
    }

    /**
     * True only when directConnect exists and at least one of its two address lists is non-empty,
     * so a config with both lists empty counts as having no direct connect. The null check lets
     * the compiler smart-cast directConnect for the two property reads.
     */
    fun hasDirectConnect(): Boolean =
        directConnect != null &&
                (directConnect.udpAddresses.isNotEmpty() || directConnect.tcpAddresses.isNotEmpty())

    /**
     * Each setter returns the builder itself via apply, so calls chain, and the last value set for
     * a field wins. wsDnsTxtDomains has no setter here, so build() always leaves it at the
     * constructor default.
     */
    class Builder {
        private var schedulerUrls: List<String> = DEFAULT_SCHEDULER_URLS
        private var cdnUrls: List<String> = DEFAULT_CDN_URLS
        private var dnsTxtDomains: List<String> = DEFAULT_DNS_TXT_DOMAINS
        private var environment: String? = null
        private var enableWebSocket: Boolean = true
        private var webSocketUrls: List<String> = emptyList()
        private var enableProbing: Boolean = true
        private var probeIntervalMs: Long = DEFAULT_PROBE_INTERVAL_MS
        private var switchTimeoutMs: Long = DEFAULT_SWITCH_TIMEOUT_MS
        private var retryCount: Int = DEFAULT_RETRY_COUNT
        private var retryDelayMs: Long = DEFAULT_RETRY_DELAY_MS
        private var staggerMs: Long = DEFAULT_STAGGER_MS
        private var pathCHedgeDelayMs: Long = DEFAULT_PATHC_HEDGE_DELAY_MS
        private var blacklistTtlMs: Long = DEFAULT_BLACKLIST_TTL_MS
        private var cacheMaxAgeMs: Long = DEFAULT_CACHE_MAX_AGE_MS
        private var enableCache: Boolean = true
        private var cacheDir: String? = null
        private var directConnect: DirectConnectConfig? = null
        @Suppress("DEPRECATION")
        private var edgeNodes: List<EdgeNodeSeed> = emptyList()
        private var discreteSeedNodes: List<NodeInfo> = emptyList()
        private var debug: Boolean = false

        fun schedulerUrls(urls: List<String>) = apply { this.schedulerUrls = urls }
        fun cdnUrls(urls: List<String>) = apply { this.cdnUrls = urls }
        fun dnsTxtDomains(domains: List<String>) = apply { this.dnsTxtDomains = domains }
        fun environment(env: String?) = apply { this.environment = env }
        fun enableWebSocket(enabled: Boolean) = apply { this.enableWebSocket = enabled }
        fun webSocketUrls(urls: List<String>) = apply { this.webSocketUrls = urls }
        fun enableProbing(enabled: Boolean) = apply { this.enableProbing = enabled }
        fun probeIntervalMs(ms: Long) = apply { this.probeIntervalMs = ms }
        fun switchTimeoutMs(ms: Long) = apply { this.switchTimeoutMs = ms }
        fun retryCount(value: Int) = apply { this.retryCount = value }
        fun retryDelayMs(ms: Long) = apply { this.retryDelayMs = ms }
        fun staggerMs(ms: Long) = apply { this.staggerMs = ms }
        fun pathCHedgeDelayMs(ms: Long) = apply { this.pathCHedgeDelayMs = ms }
        fun blacklistTtlMs(ms: Long) = apply { this.blacklistTtlMs = ms }
        fun cacheMaxAgeMs(ms: Long) = apply { this.cacheMaxAgeMs = ms }
        fun enableCache(enabled: Boolean) = apply { this.enableCache = enabled }
        fun cacheDir(dir: String?) = apply { this.cacheDir = dir }
        fun directConnect(config: DirectConnectConfig?) = apply { this.directConnect = config }
        @Deprecated("Legacy f.eg Path-C seeds are ignored; use signed dseeds/segments delivery")
        fun edgeNodes(seeds: List<EdgeNodeSeed>) = apply { this.edgeNodes = seeds }
        fun discreteSeedNodes(nodes: List<NodeInfo>) = apply { this.discreteSeedNodes = nodes }
        fun debug(enabled: Boolean) = apply { this.debug = enabled }

        // DEPRECATION is suppressed because passing edgeNodes by name references the deprecated
        // constructor parameter. Every builder field is copied by name, so calling build() again
        // returns a new config with the then-current values, and the builder stays usable.
        @Suppress("DEPRECATION")
        fun build(): FailsafeConfig = FailsafeConfig(
            schedulerUrls = schedulerUrls,
            cdnUrls = cdnUrls,
            dnsTxtDomains = dnsTxtDomains,
            environment = environment,
            enableWebSocket = enableWebSocket,
            webSocketUrls = webSocketUrls,
            enableProbing = enableProbing,
            probeIntervalMs = probeIntervalMs,
            switchTimeoutMs = switchTimeoutMs,
            retryCount = retryCount,
            retryDelayMs = retryDelayMs,
            staggerMs = staggerMs,
            pathCHedgeDelayMs = pathCHedgeDelayMs,
            blacklistTtlMs = blacklistTtlMs,
            cacheMaxAgeMs = cacheMaxAgeMs,
            enableCache = enableCache,
            cacheDir = cacheDir,
            directConnect = directConnect,
            edgeNodes = edgeNodes,
            discreteSeedNodes = discreteSeedNodes,
            debug = debug
        )
    }

    companion object {
        val DEFAULT_SCHEDULER_URLS: List<String> = emptyList()
        val DEFAULT_CDN_URLS: List<String> = emptyList()
        /**
         * Read through a getter, so each access returns whatever DnsFailsafeConstants holds at
         * that moment rather than a value captured at class load.
         */
        val DEFAULT_DNS_TXT_DOMAINS: List<String>
            get() = DnsFailsafeConstants.DEFAULT_DNS_DOMAINS

        /**
         * Default DNS TXT domains for WebSocket scheduler discovery.
         */
        val DEFAULT_WS_DNS_TXT_DOMAINS: List<String>
            get() = DnsFailsafeConstants.DEFAULT_WS_DNS_DOMAINS

        /**
         * Thirty seconds between probes by default.
         */
        const val DEFAULT_PROBE_INTERVAL_MS = 30000L
        const val DEFAULT_SWITCH_TIMEOUT_MS = 2500L
        const val DEFAULT_RETRY_COUNT = 3
        const val DEFAULT_RETRY_DELAY_MS = 100L
        const val DEFAULT_STAGGER_MS = 1500L
        /** Hedge delay before Path-C is tried. */
        const val DEFAULT_PATHC_HEDGE_DELAY_MS = 3000L
        /**
         * A blacklisted entry lasts one minute by default.
         */
        const val DEFAULT_BLACKLIST_TTL_MS = 60_000L
        /**
         * 24 * 60 * 60 is 86,400 as an Int, and multiplying by the Long 1000L gives 86,400,000 ms,
         * one day, without Int overflow.
         */
        const val DEFAULT_CACHE_MAX_AGE_MS = 24 * 60 * 60 * 1000L

        fun default() = FailsafeConfig()

        /**
         * The varargs are copied into a List for schedulerUrls, and every other field keeps its
         * default.
         */
        fun withSchedulers(vararg urls: String) = FailsafeConfig(schedulerUrls = urls.toList())

        /**
         * Builds a config whose only non-default field is the direct-connect pair, so
         * hasDirectConnect() is true when either list is non-empty.
         */
        fun withDirectConnect(udpAddresses: List<String>, tcpAddresses: List<String>) = FailsafeConfig(
            directConnect = DirectConnectConfig(udpAddresses, tcpAddresses)
        )
    }
}
