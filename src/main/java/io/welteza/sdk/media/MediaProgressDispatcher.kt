/*
 * Holds a single process-wide media-progress callback; arm replaces it, and arming with null
 * clears it.
 */
package io.welteza.sdk.media

import io.welteza.sdk.MediaProgressCallback

/** Holds the host's media-progress callback. */
object MediaProgressDispatcher {
    @Volatile
    var callback: MediaProgressCallback? = null
        private set

    fun arm(callback: MediaProgressCallback?) {
        this.callback = callback
    }
}
