package io.welteza.sdk.util

/** Joins this URL and [path] with exactly one '/'. */
fun String.normalizeJoin(path: String): String = trimEnd('/') + "/" + path.trimStart('/')
