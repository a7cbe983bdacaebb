package io.welteza.sdk.dns

/** Built-in failsafe DNS domains. The product's own domains are not part of this source: none are built in. */
object DnsFailsafeConstants {
    /**
     * Both lists are empty, so these defaults contribute no domains.
     */
    val DEFAULT_DNS_DOMAINS: List<String> = emptyList()
    val DEFAULT_WS_DNS_DOMAINS: List<String> = emptyList()
}
