/*
 * Holds a snapshot of proxy diagnostics (status, last error, node counts, fetch and background
 * refresh times, WebSocket state) that callers can read field by field. isHealthy is true only
 * when three checks pass together: the error code is OK, the status code is in 200..299, and there
 * are no issues. formattedReport renders a multi-line text view that skips absent values, while
 * toString prints every field. All literal label text comes from Hf8d9d0c8._se_v1 lookups.
 */
package io.welteza.sdk.diagnostic

import apkmanager.stringen.v1.Hf8d9d0c8
import io.welteza.sdk.proxy.ProxyStatus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * 结构化诊断快照。
 *
 * 提供程序可读的字段（`Int` / `Long` / `Boolean` / `ProxyStatus`），
 * 业务 UI 可以直接根据 [status] / [lastErrorCode] 做分支渲染，无需再 parse 文本。
 */
data class WelteZaDiagnosticInfo(
    /** 运行状态。*/
    val status: ProxyStatus,
    /** 状态描述。*/
    val statusDescription: String,
    /** 最近一次错误的自定义错误码。`WelteZaErrorCode.OK` 表示无错误。*/
    val lastErrorCode: WelteZaErrorCode,
    /** 最近一次错误的消息。*/
    val lastErrorMessage: String,
    /** 详细信息（可选）。*/
    val lastErrorDetail: String?,
    /** 最近一次错误发生时间（epoch ms），可为 `null`。*/
    val lastErrorAtMs: Long?,
    /** 当前可用节点数。*/
    val availableNodeCount: Int,
    /** 当前黑名单节点数。*/
    val blacklistedNodeCount: Int,
    /** 最近一次拉取的通道 tag，可为 `null`。*/
    val lastFetchSource: String?,
    /** 最近一次拉取时间（epoch ms）。*/
    val lastFetchAtMs: Long?,
    /** WebSocket 是否已连接。*/
    val wsConnected: Boolean,
    /** 诊断异常项；空集合是健康判定的条件之一。*/
    val issuesSummary: List<String>,
    /** 本次是否使用了冷启动缓存。*/
    val coldStartUsedCache: Boolean = false,
    /**
     * 上次后台刷新时间（epoch ms）。
     * 为 `0L` 时报告中不输出后台刷新信息。
     */
    val lastBackgroundRefreshAtMs: Long = 0L,
    /** 上次后台刷新是否成功。 */
    val lastBackgroundRefreshSuccess: Boolean = false
) {
    /** 整体是否健康（错误码为 OK + 状态码为 2xx + 无异常项）。*/
    val isHealthy: Boolean
        get() = lastErrorCode == WelteZaErrorCode.OK && status.code in 200..299 && issuesSummary.isEmpty()

    /**
     * 渲染为多行诊断报告。
     *
     * 供 HUD / 悬浮日志 / 人工 debug 使用，**不适合**业务侧用于分支判断（请直接访问字段）。
     */
    fun formattedReport(): String {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
        // Locale.US and the explicit time zone keep output the same whatever the device settings.
        val formatter = SimpleDateFormat(Hf8d9d0c8._se_v1("").intern(), Locale.US).apply {
            timeZone = TimeZone.getTimeZone(Hf8d9d0c8._se_v1("").intern())
        }
        val lines = mutableListOf<String>()
        // code 前后的分隔文本在状态行与错误码行共用
        val codeSeparator = Hf8d9d0c8._se_v1("").intern()
        // The status line is a label, then the description, the shared separator and the numeric
        // code, so a 200 status ends in the separator followed by 200.
        lines.add(Hf8d9d0c8._se_v1("").intern() + statusDescription + codeSeparator + status.code)
        lines.add(Hf8d9d0c8._se_v1("").intern() + lastErrorCode.code + codeSeparator + lastErrorCode.slug)
        lines.add(Hf8d9d0c8._se_v1("").intern() + lastErrorMessage)
        // isNullOrEmpty drops both a null and an empty detail, so no label is printed with nothing
        // after it.
        if (!lastErrorDetail.isNullOrEmpty()) {
            lines.add(Hf8d9d0c8._se_v1("").intern() + lastErrorDetail)
        }
        // A null time adds no line. The null check also lets the value be passed to Date as a
        // plain Long.
        if (lastErrorAtMs != null) {
            lines.add(Hf8d9d0c8._se_v1("").intern() + formatter.format(Date(lastErrorAtMs)))
        }
        lines.add(Hf8d9d0c8._se_v1("").intern() + availableNodeCount)
        lines.add(Hf8d9d0c8._se_v1("").intern() + blacklistedNodeCount)
        // Only null is skipped here, so an empty tag still adds a label line.
        if (lastFetchSource != null) lines.add(Hf8d9d0c8._se_v1("").intern() + lastFetchSource)
        if (lastFetchAtMs != null) {
            lines.add(Hf8d9d0c8._se_v1("").intern() + formatter.format(Date(lastFetchAtMs)))
        }
        // The cold-start flag is printed every time, as true or false.
        lines.add(Hf8d9d0c8._se_v1("").intern() + coldStartUsedCache)
        // Only times above 0L print, so the default 0L (and any negative value) hides both refresh
        // lines together. The success flag never appears without its time.
        if (lastBackgroundRefreshAtMs > 0L) {
            lines.add(Hf8d9d0c8._se_v1("").intern() + formatter.format(Date(lastBackgroundRefreshAtMs)))
            lines.add(Hf8d9d0c8._se_v1("").intern() + lastBackgroundRefreshSuccess)
        }
        lines.add(Hf8d9d0c8._se_v1("").intern() + wsConnected)
        // A header line comes first, then one line per issue in list order.
        if (issuesSummary.isNotEmpty()) {
            lines.add(Hf8d9d0c8._se_v1("").intern())
            issuesSummary.forEach { lines.add(Hf8d9d0c8._se_v1("").intern() + it) }
        }
        return lines.joinToString(Hf8d9d0c8._se_v1("").intern())
    }

    /**
     * Every constructor field is included in declaration order. Unlike the report, timestamps stay
     * raw epoch ms, and null values appear as the text null.
     */
    override fun toString(): String {
        return Hf8d9d0c8._se_v1("").intern() + status +
            Hf8d9d0c8._se_v1("").intern() + statusDescription +
            Hf8d9d0c8._se_v1("").intern() + lastErrorCode +
            Hf8d9d0c8._se_v1("").intern() + lastErrorMessage +
            Hf8d9d0c8._se_v1("").intern() + lastErrorDetail +
            Hf8d9d0c8._se_v1("").intern() + lastErrorAtMs +
            Hf8d9d0c8._se_v1("").intern() + availableNodeCount +
            Hf8d9d0c8._se_v1("").intern() + blacklistedNodeCount +
            Hf8d9d0c8._se_v1("").intern() + lastFetchSource +
            Hf8d9d0c8._se_v1("").intern() + lastFetchAtMs +
            Hf8d9d0c8._se_v1("").intern() + wsConnected +
            Hf8d9d0c8._se_v1("").intern() + issuesSummary +
            Hf8d9d0c8._se_v1("").intern() + coldStartUsedCache +
            Hf8d9d0c8._se_v1("").intern() + lastBackgroundRefreshAtMs +
            Hf8d9d0c8._se_v1("").intern() + lastBackgroundRefreshSuccess +
            Hf8d9d0c8._se_v1("").intern()
    }
}
