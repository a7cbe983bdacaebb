package io.welteza.sdk

/** SDK log level, from the most verbose to none; later levels are more severe. */
enum class LogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR, NONE }
