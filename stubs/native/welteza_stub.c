/*
 * Stand-in for the product's native core, which is not part of this source. It exports only the
 * legacy JNI entry points that NativeBridge's compat calls fall back to: nProxyCreate and
 * nProxyCreateShared hand out a new non-zero handle each, and nProxyRefreshNodes answers the number
 * of nodes the proxy behind a handle knows. This stand-in has no network engine, so a proxy it
 * created knows no nodes (0); an unknown handle answers -1. The V2, detailed-refresh, watchdog and
 * path-C symbols are absent on purpose, so the compat calls take their fallbacks.
 */
#include <jni.h>

static volatile jlong last_handle = 0;

static jlong create(void) {
    return __sync_add_and_fetch(&last_handle, 1);
}

JNIEXPORT jlong JNICALL Java_io_welteza_sdk_jni_NativeBridge_nProxyCreate(JNIEnv *env, jclass cls, ...) {
    return create();
}

JNIEXPORT jlong JNICALL Java_io_welteza_sdk_jni_NativeBridge_nProxyCreateShared(JNIEnv *env, jclass cls, ...) {
    return create();
}

JNIEXPORT jint JNICALL Java_io_welteza_sdk_jni_NativeBridge_nProxyRefreshNodes(JNIEnv *env, jclass cls, jlong handle) {
    return handle > 0 && handle <= last_handle ? 0 : -1;
}
