/*
 * A RuntimeException tagged with an error code; the errorCode extension exposes that same code
 * under a second name.
 */
package io.welteza.sdk

import io.welteza.sdk.diagnostic.WelteZaErrorCode

/** SDK failure carrying its [WelteZaErrorCode]. */
class WelteZaException(val code: WelteZaErrorCode, message: String? = null, cause: Throwable? = null) :
    RuntimeException(message, cause)

val WelteZaException.errorCode: WelteZaErrorCode
    get() = code
