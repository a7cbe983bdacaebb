/*
 * Drives the JNI bridge against a native library whose path comes from a system property and is
 * loaded once before any test. The compat wrappers try the newer native entry points first. When a
 * symbol is missing, they record that in a private flag, which the tests read by reflection, and
 * fall back to a legacy call or a neutral value. In these tests, link errors with a message are
 * absorbed and ones without a message are rethrown. The decode helpers turn native object arrays
 * into typed results and give null for shapes they reject.
 */
package io.welteza.sdk.jni

import io.welteza.sdk.log.SlsRuntimeConfig
import io.welteza.sdk.proxy.LinePoolRefreshOutcome
import io.welteza.sdk.proxy.LinePoolRefreshResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test

/** Runs outside Robolectric: the app's part, loading the native core, is the stand-in built into target/. */
class NativeBridgeTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun loadCore() {
            // Must run before any native call, since the bridge's external functions need the
            // library bound first.
            System.load(System.getProperty("welteza.native.lib"))
        }
    }

    private fun flag(name: String): Boolean =
        NativeBridge::class.java.getDeclaredField(name).apply { isAccessible = true }.getBoolean(NativeBridge)

    private fun create(shared: Boolean): Long {
        val call = if (shared) NativeBridge::nProxyCreateSharedCompat else NativeBridge::nProxyCreateCompat
        return call("cfg", "client", 0, 0, "", 0, 5000, 4096, 60_000, 100, 1000, 300_000, 30_000, true, false,
            300_000, 5_000, 500, 3_000, 0, 0, 8, 3_000, 3_000, 262_144, 500, true, true, 10_000, 5_000, 0, false)
    }

    @Test
    fun createFallsBackToTheLegacyEntryPointsAndRemembers() {
        val first = create(shared = false)
        assertTrue(first > 0)
        // The first create falls back to the legacy entry point and records that the newer one is
        // missing; a second call must still give a new handle.
        assertTrue(flag("nProxyCreateV2Missing"))
        assertNotEquals(first, create(shared = false))

        val shared = create(shared = true)
        assertTrue(shared > 0)
        assertTrue(flag("nProxyCreateSharedV2Missing"))
        assertNotEquals(shared, create(shared = true))
    }

    @Test
    fun optionalSymbolsFallBack() {
        val handle = create(shared = false)
        val refresh = NativeBridge.nProxyRefreshLinePoolDetailedCompat(handle)
        assertEquals(NativeBridge.LinePoolRefreshNativeCall(false, null, 0), refresh)
        assertTrue(flag("nProxyRefreshLinePoolDetailedMissing"))
        // With a handle the library never issued, the fallback count comes back as -1.
        assertEquals(-1, NativeBridge.nProxyRefreshLinePoolDetailedCompat(Long.MAX_VALUE).legacyNodeCount)

        assertFalse(NativeBridge.nProxySetWatchdogEnabledCompat(handle, false))
        // The wrapper answers with the state that was requested: false for false, true for true.
        assertTrue(NativeBridge.nProxySetWatchdogEnabledCompat(handle, true))
        assertNull(NativeBridge.nProxyGetPathCEdgeNodeSnapshotJsonCompat(handle))
        assertTrue(flag("nProxyGetPathCEdgeNodeSnapshotJsonMissing"))
    }

    @Test
    fun onlyMissingMethodErrorsAreAbsorbed() {
        assertTrue(NativeBridge.isMissingNativeMethod(UnsatisfiedLinkError("'long nProxyCreateV2()'"), ""))
        assertFalse(NativeBridge.isMissingNativeMethod(UnsatisfiedLinkError(), ""))
        // When the detailed call is missing, the legacy lambda supplies the node count, here 4,
        // with no detailed result.
        assertEquals(NativeBridge.LinePoolRefreshNativeCall(false, null, 4),
            NativeBridge.invokeOptionalLinePoolRefresh({ throw UnsatisfiedLinkError("missing") }, { 4 }))
        assertThrows(UnsatisfiedLinkError::class.java) {
            NativeBridge.invokeOptionalLinePoolRefresh({ throw UnsatisfiedLinkError() }, { 4 })
        }
        assertNull(NativeBridge.invokeOptionalPathCEdgeNodeSnapshot { throw UnsatisfiedLinkError("missing") })
        assertThrows(UnsatisfiedLinkError::class.java) {
            NativeBridge.invokeOptionalPathCEdgeNodeSnapshot { throw UnsatisfiedLinkError() }
        }
        assertEquals("{}", NativeBridge.invokeOptionalPathCEdgeNodeSnapshot { "{}" })
    }

    @Test
    fun slsRuntimeConfigDecoding() {
        // The six strings map in order to the enabled flag, host, project, logstore, metrics
        // logstore and trace logstore. A first element of "1" is refused rather than read as
        // enabled, and short or null arrays give null.
        assertEquals(SlsRuntimeConfig(enabled = false, endpointHost = "h", project = "p", logstore = "l",
            metricsLogstore = "m", traceLogstore = "t"),
            NativeBridge.decodeSlsRuntimeConfig(arrayOf("", "h", "p", "l", "m", "t")))
        assertNull(NativeBridge.decodeSlsRuntimeConfig(arrayOf("1", "h", "p", "l", "m", "t")))
        assertNull(NativeBridge.decodeSlsRuntimeConfig(arrayOf("", "h")))
        assertNull(NativeBridge.decodeSlsRuntimeConfig(null))
    }

    @Test
    fun linePoolRefreshDecoding() {
        // The array holds an outcome code, a message, a flag and a legacy count: code 0 gives
        // REFRESHED and code 2 gives FAILED. The rejected cases show a true flag is accepted only
        // in the failed, zero-count form. An unknown code, a string code or a missing element
        // gives null.
        assertEquals(LinePoolRefreshResult(LinePoolRefreshOutcome.REFRESHED, "late") to 3,
            NativeBridge.decodeLinePoolRefresh(arrayOf(0, "late", false, 3)))
        assertEquals(LinePoolRefreshResult(LinePoolRefreshOutcome.FAILED, "") to 0,
            NativeBridge.decodeLinePoolRefresh(arrayOf(2, "", true, 0)))
        for (bad in listOf(arrayOf<Any?>(0, "", true, 1), arrayOf<Any?>(0, "late", true, 3), arrayOf<Any?>(9, "x", false, 1),
            arrayOf<Any?>("0", "x", false, 1), arrayOf<Any?>(0, "x", false), null)) {
            assertNull(NativeBridge.decodeLinePoolRefresh(bad))
        }
    }
}
