package io.welteza.sdk

/** Host application's logger adapter. */
interface Logger

/** Host application's connection-quality callback. */
interface ConnectionQualityCallback

/** Host application's media-progress callback. */
interface MediaProgressCallback
