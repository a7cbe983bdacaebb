package io.welteza.sdk

/** Transport protocol of a tunnel. */
enum class Protocol { UDP, TCP }
