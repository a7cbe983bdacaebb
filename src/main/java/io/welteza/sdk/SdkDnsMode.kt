package io.welteza.sdk

/** How the SDK-DNS bootstrap endpoint is assembled; [wireValue] is its configuration string. */
enum class SdkDnsMode(val wireValue: String) {
    /**
     * Configurations use these wire strings, and parse matches them ignoring case, so "SYSTEM_DNS"
     * and "system_dns" both select SYSTEM_DNS.
     */
    SYSTEM_DNS("system_dns"),
    PUBLIC_LINE_DOMAINS("public_line_domains");

    companion object {
        /** The mode whose wire value or name is [value]; [SYSTEM_DNS] for null or unknown values. */
        fun parse(value: String?): SdkDnsMode =
            entries.firstOrNull { it.wireValue.equals(value, true) || it.name.equals(value, true) } ?: SYSTEM_DNS
    }
}
