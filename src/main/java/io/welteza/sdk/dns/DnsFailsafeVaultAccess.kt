package io.welteza.sdk.dns

/** Indexed settings, read from JVM system properties. */
object DnsFailsafeVaultAccess {
    /** The values set under `prefix0`, `prefix1`, … up to the first missing index. */
    fun collectIndexed(prefix: String): List<String> =
        generateSequence(0) { it + 1 }.map { System.getProperty(prefix + it) }.takeWhile { it != null }.map { it!! }.toList()
}
