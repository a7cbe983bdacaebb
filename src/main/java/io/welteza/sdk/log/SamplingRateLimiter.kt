/*
 * Decides whether an event may pass. The first maxPerWindow calls in a window pass, and after that
 * only every sampleEveryNth overflow call passes. A window starts at the first call that arrives
 * windowMs or more after the previous window start, and all counters share one lock.
 */
package io.welteza.sdk.log

/**
 * 限流/采样：窗口 W ms 内超过 N 条后，仅 1/K 采样放行。
 */
class SamplingRateLimiter(
    maxPerWindow: Int,
    windowMs: Long,
    sampleEveryNth: Int,
) {
    private val maxPerWindow: Int = if (maxPerWindow < 0) 0 else maxPerWindow
    private val windowMs: Long = if (windowMs < 1L) 1L else windowMs
    private val sampleEveryNth: Int = if (sampleEveryNth < 1) 1 else sampleEveryNth
    private val lock = Any()
    private var windowStartMs = 0L
    private var windowCount = 0
    private var overflowCount = 0L

    fun allow(nowMs: Long): Boolean = synchronized(lock) {
        if (nowMs - windowStartMs >= windowMs) {
            windowStartMs = nowMs
            windowCount = 0
            overflowCount = 0L
        }
        if (windowCount < maxPerWindow) {
            windowCount++
            return true
        }
        overflowCount++
        return overflowCount % sampleEveryNth == 0L
    }

    /** 重置窗口与计数 */
    fun reset() = synchronized(lock) {
        windowStartMs = 0L
        windowCount = 0
        overflowCount = 0L
    }
}
