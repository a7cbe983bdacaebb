package io.welteza.sdk.jni

/**
 * Namespace for the shapes of native query answers; it holds no state.
 */
object NativeQueryBridge {
    /** TCP session information, as the native core reports it. */
    class TcpInfo
}
