package io.welteza.sdk.failsafe

/** Direct-connect addresses ("host:port") per protocol. */
data class DirectConnectConfig(
    val udpAddresses: List<String> = emptyList(),
    val tcpAddresses: List<String> = emptyList(),
)
