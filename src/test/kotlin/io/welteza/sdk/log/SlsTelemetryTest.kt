/*
 * Tests the SLS telemetry pieces: the credential protocol's URL allow-list, request body and
 * response checks, the log sink's refusal of incomplete or disallowed setups, and the reporter's
 * acquire rules. Allowed credential hosts come from wildcard patterns in system properties, which
 * are set before and cleared after each test. The singletons are shut down in teardown so no state
 * carries over between tests.
 */
package io.welteza.sdk.log

import android.provider.Settings
import io.welteza.sdk.WelteZaConfig
import java.security.NoSuchAlgorithmException
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SlsTelemetryTest {
    private val context get() = RuntimeEnvironment.getApplication()

    // The host-pattern setting prefix is hidden, so the patterns are read from the properties "0", "1", …
    @Before
    fun hostPatterns() {
        // A leading wildcard label allows any subdomain of the named domain.
        System.setProperty("0", "*.creds.test")
        System.setProperty("1", "*.other.test")
    }

    @After
    fun reset() {
        System.clearProperty("0")
        System.clearProperty("1")
        SlsTelemetryReporter.shutdown()
        SlsLogSink.shutdown()
    }

    @Test
    fun credentialUrlsMustMatchAConfiguredHostPattern() {
        // Surrounding spaces are trimmed, and plain http with a port is allowed as long as the
        // host matches.
        assertTrue(SlsCredentialProtocol.isAllowedCredentialUrl(" https://api.creds.test/v1/cred "))
        assertTrue(SlsCredentialProtocol.isAllowedCredentialUrl("http://a.other.test:8080/cred"))
        // The bare domain does not match its own wildcard. URLs with user info, an unlisted host
        // or a space in the host are refused.
        assertFalse(SlsCredentialProtocol.isAllowedCredentialUrl("https://creds.test/cred"))
        assertFalse(SlsCredentialProtocol.isAllowedCredentialUrl("https://user:pw@api.creds.test/cred"))
        assertFalse(SlsCredentialProtocol.isAllowedCredentialUrl("https://third.test/cred"))
        assertFalse(SlsCredentialProtocol.isAllowedCredentialUrl("https://bad host/"))
        System.clearProperty("0")
        // Once its property is cleared the pattern no longer applies, so the patterns are read at
        // each check.
        assertFalse(SlsCredentialProtocol.isAllowedCredentialUrl("https://api.creds.test/v1/cred"))
    }

    @Test
    fun credentialResponsesAreChecked() {
        assertEquals("prod", JSONObject(SlsCredentialProtocol.buildRawBody("prod")).getString(""))
        // A failing status and an empty object both raise IllegalStateException.
        assertThrows(IllegalStateException::class.java) { SlsCredentialProtocol.parseCredentialResponse("""{"":"fail"}""") }
        assertThrows(IllegalStateException::class.java) { SlsCredentialProtocol.parseCredentialResponse("{}") }
        // Status and data are read under the same hidden name, so a data object never passes the status check.
        assertThrows(IllegalStateException::class.java) { SlsCredentialProtocol.parseCredentialResponse("""{"":{"":"x"}}""") }
        // Expiration text in ISO-8601 instant form and blank text are both rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) {
            SlsCredentialProtocol.parseExpirationMillis("2030-01-01T00:00:00Z")
        }
        assertThrows(IllegalArgumentException::class.java) { SlsCredentialProtocol.parseExpirationMillis(" ") }
        // Computing the signature also ends in NoSuchAlgorithmException here.
        assertThrows(NoSuchAlgorithmException::class.java) { SlsCredentialProtocol.signature("1", "{}", "secret") }
    }

    @Test
    fun sinkRefusesMissingCredentialsAndDisallowedUrls() {
        // A null secret, a URL outside the patterns or a disabled flag each leave the sink
        // disabled, and send then returns false.
        SlsLogSink.configure(true, "https://api.creds.test/cred", "key", null, "env")
        assertFalse(SlsLogSink.isEnabledForTest())
        SlsLogSink.configure(true, "https://evil.test/cred", "key", "secret", "env")
        assertFalse(SlsLogSink.isEnabledForTest())
        SlsLogSink.configure(false, "https://api.creds.test/cred", "key", "secret", "env")
        assertFalse(SlsLogSink.isEnabledForTest())
        assertFalse(SlsLogSink.send("""{"a":1}"""))
        // An accepted configuration is fingerprinted under the hidden digest name.
        assertThrows(NoSuchAlgorithmException::class.java) {
            // Only a complete, allowed setup, here with a cache directory, gets as far as
            // fingerprinting.
            SlsLogSink.configure(true, "https://api.creds.test/cred", "key", "secret", "env", context.cacheDir)
        }
    }

    @Test
    fun telemetryReporterAcquireNeedsCredentialsAnAllowedUrlAndADeviceId() {
        val good = SlsRuntimeConfig(enabled = true, credentialUrl = "https://api.creds.test/cred", sdkKey = "k",
            hmacSecret = "s", environment = "prod", instanceId = "i")
        // Acquire refuses a null config, a disabled one, a blank secret and a disallowed
        // credential URL.
        assertFalse(SlsTelemetryReporter.acquire(context, null as SlsRuntimeConfig?, "c"))
        assertFalse(SlsTelemetryReporter.acquire(context, good.copy(enabled = false), "c"))
        assertFalse(SlsTelemetryReporter.acquire(context, good.copy(hmacSecret = " "), "c"))
        assertFalse(SlsTelemetryReporter.acquire(context, good.copy(credentialUrl = "https://evil.test/"), "c"))
        val config = WelteZaConfig.Builder(context).sdkKey("k").instanceId("i").enableSlsLogReport(true)
            .slsCredentialUrl("https://api.creds.test/cred").slsSdkKey("k").slsHmacSecret("s").build()
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, null)
        // Without a device id, acquire fails and registers no owner. Reporting then returns false,
        // a native log is dropped without error, and release keeps the count at zero.
        assertFalse(SlsTelemetryReporter.acquire(context, config, "c"))
        assertEquals(0, SlsTelemetryReporter.ownerCountForTest())
        assertFalse(SlsTelemetryReporter.reportEvent("evt", mapOf("a" to 1)))
        SlsTelemetryReporter.reportNativeLog(4, "core", """{"":"evt"}""")
        SlsTelemetryReporter.release()
        assertEquals(0, SlsTelemetryReporter.ownerCountForTest())
        // With a device id the stable id is hashed under the hidden digest name.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        assertThrows(NoSuchAlgorithmException::class.java) { SlsTelemetryReporter.acquire(context, config, "c") }
    }
}
