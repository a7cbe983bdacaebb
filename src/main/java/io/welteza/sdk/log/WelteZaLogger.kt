/*
 * Process-wide log settings. Until configure runs, the level is NONE and there is no logger.
 * configure replaces all three values, and each field is volatile so other threads see the writes.
 */
package io.welteza.sdk.log

import io.welteza.sdk.LogLevel
import io.welteza.sdk.Logger

/** Holds the SDK's log settings from the configuration. */
object WelteZaLogger {
    @Volatile var level: LogLevel = LogLevel.NONE
        private set
    @Volatile var logger: Logger? = null
        private set
    @Volatile var localOutput: Boolean = false
        private set

    fun configure(level: LogLevel, logger: Logger?, localOutput: Boolean) {
        this.level = level
        this.logger = logger
        this.localOutput = localOutput
    }
}
