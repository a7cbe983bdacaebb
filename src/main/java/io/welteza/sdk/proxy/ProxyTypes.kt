package io.welteza.sdk.proxy

/** Proxy status with its HTTP-like [code]. */
data class ProxyStatus(val code: Int)

/** Traffic statistics of a proxy, as the native core reports them. */
class ProxyStatistics

/**
 * The native core receives this and the enums below by ordinal, so their constants must keep their
 * order.
 */
enum class ProxyProtocol { TCP, UDP }

enum class FailoverBehavior { TRANSPARENT }

enum class GovernanceProfile { ERROR_LATCH_FULL_CLOSE, BAN_ELIGIBLE_ONLY }

/** Outcome of a line-pool refresh; the native core reports it by ordinal. */
enum class LinePoolRefreshOutcome { REFRESHED, UNCHANGED, FAILED }

data class LinePoolRefreshResult(val outcome: LinePoolRefreshOutcome, val error: String)
