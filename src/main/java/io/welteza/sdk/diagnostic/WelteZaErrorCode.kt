/*
 * Catalogs SDK failures, each tied to a string wire code, a slug, a user-facing message and a
 * category. The leading digit of the code follows the category: 1xxx is unknown and configuration,
 * 2xxx security, 3xxx node, 4xxx connection and 5xxx network. OK alone has the code "0" and the
 * NONE category. fromRawCode maps a raw wire code back to its entry.
 */
package io.welteza.sdk.diagnostic

/** SDK error codes: the wire [code], a short [slug], the [userMessage] and the [category]. */
enum class WelteZaErrorCode(val code: String, val slug: String, val userMessage: String, val category: Category) {
    OK("0", "ok", "No error.", Category.NONE),
    /**
     * UNKNOWN is also what fromRawCode returns when nothing matches, so an unmatched raw code
     * reads back as "1000".
     */
    UNKNOWN("1000", "unknown", "An unknown error occurred.", Category.UNKNOWN),
    MISSING_SDK_KEY("1001", "missing_sdk_key", "The SDK key is missing.", Category.CONFIG),
    INVALID_CONFIG("1002", "invalid_config", "The configuration is invalid.", Category.CONFIG),
    WS_EMPTY_PAYLOAD_REJECTED("1003", "ws_empty_payload_rejected", "An empty configuration update was rejected.", Category.CONFIG),
    WS_STALE_VERSION_REJECTED("1004", "ws_stale_version_rejected", "An outdated configuration update was rejected.", Category.CONFIG),
    INVALID_SIGNATURE("2001", "invalid_signature", "A signature could not be verified.", Category.SECURITY),
    DECRYPTION_FAILED("2002", "decryption_failed", "Data could not be decrypted.", Category.SECURITY),
    SIGNING_FAILED("2003", "signing_failed", "A request could not be signed.", Category.SECURITY),
    NO_NODES_AVAILABLE("3001", "no_nodes_available", "No node is available.", Category.NODE),
    ALL_NODES_FAILED("3002", "all_nodes_failed", "Every node failed.", Category.NODE),
    NODE_RESOLVE_FAILED("3003", "node_resolve_failed", "Nodes could not be resolved.", Category.NODE),
    CONNECTION_FAILED("4001", "connection_failed", "The connection failed.", Category.CONNECTION),
    CONNECTION_TIMEOUT("4002", "connection_timeout", "The connection timed out.", Category.CONNECTION),
    TIMEOUT("4003", "timeout", "The operation timed out.", Category.CONNECTION),
    RECEIVE_FAILED("4004", "receive_failed", "Data could not be received.", Category.CONNECTION),
    SEND_FAILED("4005", "send_failed", "Data could not be sent.", Category.CONNECTION),
    NOT_CONNECTED("4006", "not_connected", "Not connected.", Category.CONNECTION),
    /**
     * Codes must stay unique, because with duplicates fromRawCode would return whichever entry is
     * declared first.
     */
    NETWORK_UNAVAILABLE("5001", "network_unavailable", "The network is unavailable.", Category.NETWORK);

    enum class Category { NONE, UNKNOWN, CONFIG, SECURITY, NODE, CONNECTION, NETWORK }

    /**
     * The raw code is trimmed before a linear scan, so " 3001 " yields NO_NODES_AVAILABLE, while
     * "3001x" or "99" falls back to UNKNOWN.
     */
    companion object {
        /** The code whose [code] is [rawCode]; [UNKNOWN] when none matches. */
        fun fromRawCode(rawCode: String): WelteZaErrorCode = entries.firstOrNull { it.code == rawCode.trim() } ?: UNKNOWN
    }
}
