/*
 * Exercises the diagnostic snapshot through one healthy instance that each test varies with copy,
 * so every check changes a single field. Health needs an OK error code, a 200 status and an empty
 * issue list together; the text report prints only the fields that are set; raw error codes map
 * back to their enum.
 */
package io.welteza.sdk.diagnostic

import io.welteza.sdk.proxy.ProxyStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class WelteZaDiagnosticInfoTest {
    private val healthy = WelteZaDiagnosticInfo(
        status = ProxyStatus(200), statusDescription = "running", lastErrorCode = WelteZaErrorCode.OK,
        lastErrorMessage = "none", lastErrorDetail = null, lastErrorAtMs = null, availableNodeCount = 3,
        blacklistedNodeCount = 1, lastFetchSource = null, lastFetchAtMs = null, wsConnected = true,
        issuesSummary = emptyList(),
    )

    @Test
    fun healthNeedsOkCodeTwoHundredStatusAndNoIssues() {
        assertTrue(healthy.isHealthy)
        assertFalse(healthy.copy(lastErrorCode = WelteZaErrorCode.TIMEOUT).isHealthy)
        assertFalse(healthy.copy(status = ProxyStatus(503)).isHealthy)
        assertFalse(healthy.copy(issuesSummary = listOf("slow")).isHealthy)
    }

    @Test
    fun reportShowsOptionalLinesOnlyWhenSet() {
        // The report joins values with no separator, so with every optional field null only the
        // fixed values appear, in order.
        assertEquals("running2000ok" + "none" + "31" + "false" + "true", healthy.formattedReport())
        val full = healthy.copy(lastErrorDetail = "DETAIL", lastFetchSource = "SOURCE", issuesSummary = listOf("ISSUE"),
            lastErrorAtMs = 1L, lastBackgroundRefreshAtMs = 5L, lastBackgroundRefreshSuccess = true)
        // The timestamps set in this copy add no text, while the detail, the fetch source, the
        // refresh flag and the issue each appear at their own place.
        assertEquals("running2000ok" + "none" + "DETAIL" + "31" + "SOURCE" + "false" + "true" + "true" + "ISSUE",
            full.formattedReport())
    }

    @Test
    fun errorCodesFromRawCodes() {
        assertEquals(WelteZaErrorCode.CONNECTION_FAILED, WelteZaErrorCode.fromRawCode(WelteZaErrorCode.CONNECTION_FAILED.code))
        // Text that matches no code falls back to UNKNOWN rather than throwing.
        assertEquals(WelteZaErrorCode.UNKNOWN, WelteZaErrorCode.fromRawCode("no-such-code"))
    }
}
