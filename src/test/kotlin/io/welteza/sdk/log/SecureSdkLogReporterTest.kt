/*
 * Tests the encrypted log reporter with its outside dependencies replaced through test seams: a
 * recording transport, a fixed nonce and a runner that executes work at once, so uploads happen
 * inside the reporting call and can be inspected. Reports are AES-GCM encrypted, wrapped in a JSON
 * envelope with user id, client IP and nonce, and signed with HMAC-SHA256; the helper here
 * reverses both steps with the known keys. The reporter is a singleton, so each test configures it
 * and teardown shuts it down.
 */
package io.welteza.sdk.log

import android.provider.Settings
import io.welteza.sdk.LogLevel
import io.welteza.sdk.WelteZaConfig
import java.security.NoSuchAlgorithmException
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
class SecureSdkLogReporterTest {
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Fixed keys and a fixed nonce let the test recompute the MAC and decrypt what was posted.
     */
    private val aesKey = ByteArray(32) { it.toByte() }
    private val hmacKey = ByteArray(32) { (it + 100).toByte() }
    private val nonce = ByteArray(12) { 7 }
    private val posts = mutableListOf<Pair<String, ByteArray>>()
    private val scheduled = mutableListOf<Runnable>()

    /**
     * Every post is recorded and reported as delivered, while get returns null.
     */
    private val transport = object : SecureLogTransport {
        override fun post(url: String, body: ByteArray, pinnedSpkiHex: List<String>?): Boolean {
            posts += url to body
            return true
        }

        override fun get(url: String, pinnedSpkiHex: List<String>?): String? = null
    }

    private val reporterConfig = SecureLogReporterConfig(
        enabled = true, url = "https://log.test/report", urls = emptyList(), userId = "user-1",
        clientIp = "10.1.2.3", ipLookupUrl = "", aesKeyB64 = Base64.getEncoder().encodeToString(aesKey),
        hmacKeyB64 = Base64.getEncoder().encodeToString(hmacKey), allowUnpinned = true,
    )

    @Before
    fun seams() {
        // Installed before each test so that configure and reporting use the recording transport,
        // the fixed nonce and synchronous execution.
        SecureSdkLogReporter.setDebugBuildOverrideForTest(true)
        SecureSdkLogReporter.setTransportOverrideForTest(transport)
        SecureSdkLogReporter.setNonceSupplierForTest { nonce }
        SecureSdkLogReporter.setAsyncRunnerForTest { it.run() }
    }

    @After
    fun reset() {
        SecureSdkLogReporter.shutdown()
        // Clearing the debug override after shutdown keeps later tests from inheriting a forced
        // debug build.
        SecureSdkLogReporter.setDebugBuildOverrideForTest(null)
    }

    private fun openEnvelope(body: ByteArray): JSONObject {
        val envelope = JSONObject(String(body, Charsets.UTF_8))
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(hmacKey, "HmacSHA256")) }
        // The MAC covers the user id, client IP, nonce and ciphertext as joined by signedText, so
        // a change to any of them fails this check.
        val signed = SecureLogEnvelope.signedText(envelope.getString("user_id"), envelope.getString("client_ip"),
            envelope.getString("nonce"), envelope.getString("ciphertext"))
        assertArrayEquals(mac.doFinal(signed.toByteArray()), Base64.getDecoder().decode(envelope.getString("hmac")))
        val iv = Base64.getDecoder().decode(envelope.getString("nonce"))
        assertArrayEquals(nonce, iv)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // GCM uses a 128-bit tag, and the nonce from the envelope serves as the IV.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(aesKey, "AES"), GCMParameterSpec(128, iv))
        val plain = cipher.doFinal(Base64.getDecoder().decode(envelope.getString("ciphertext")))
        return JSONObject(String(plain, Charsets.UTF_8))
    }

    @Test
    fun reportEventPostsAnEncryptedSignedEnvelope() {
        SecureSdkLogReporter.configure(context, reporterConfig)
        assertTrue(SecureSdkLogReporter.reportEvent("Login OK", mapOf("mode" to "x", "count" to 3)))
        assertEquals("https://log.test/report", posts.single().first)
        val envelope = JSONObject(String(posts.single().second, Charsets.UTF_8))
        assertEquals("user-1", envelope.getString("user_id"))
        assertEquals("10.1.2.3", envelope.getString("client_ip"))
        val payload = openEnvelope(posts.single().second)
        assertEquals("x", payload.getString("mode"))
        assertEquals(3, payload.getInt("count"))

        // An event name made only of punctuation is refused, a call after shutdown is refused too,
        // and neither posts anything.
        assertFalse(SecureSdkLogReporter.reportEvent("!!!"))
        SecureSdkLogReporter.shutdown()
        assertFalse(SecureSdkLogReporter.reportEvent("after_shutdown"))
        assertEquals(1, posts.size)
    }

    @Test
    fun aKeyThatIsNotUsableDropsTheReportWithoutThrowing() {
        // With bad base64 or a key of the wrong length, reportEvent still accepts the event, but
        // the key problem stops the upload without an exception.
        for (aesKeyB64 in listOf("not base64!", Base64.getEncoder().encodeToString(ByteArray(5)))) {
            SecureSdkLogReporter.configure(context, reporterConfig.copy(aesKeyB64 = aesKeyB64))
            assertTrue(SecureSdkLogReporter.reportEvent("evt"))
        }
        assertEquals(0, posts.size)
    }

    @Test
    fun uploadNeedsUrlsUserKeysAndAPinOrOptIn() {
        // Uploading needs the enabled flag, a non-blank URL, a user id, both keys, and either a
        // pin or allowUnpinned. The last case passes with only the urls list and a pin.
        assertTrue(SecureSdkLogReporter.isUploadAllowedForTest(reporterConfig))
        for (refused in listOf(
            reporterConfig.copy(enabled = false), reporterConfig.copy(url = " "), reporterConfig.copy(userId = ""),
            reporterConfig.copy(aesKeyB64 = null), reporterConfig.copy(hmacKeyB64 = ""),
            reporterConfig.copy(allowUnpinned = false),
        )) {
            assertFalse(SecureSdkLogReporter.isUploadAllowedForTest(refused))
        }
        assertTrue(SecureSdkLogReporter.isUploadAllowedForTest(
            reporterConfig.copy(url = "", urls = listOf("https://b"), allowUnpinned = false, pinnedSpkiHex = listOf("ab"))))
    }

    @Test
    fun reportsAreRateLimitedAndSampled() {
        SecureSdkLogReporter.configure(context, reporterConfig)
        val results = (1..30).map { SecureSdkLogReporter.reportEvent("burst") }
        // Twenty events pass in the window. After that only every fifth overflow is sampled,
        // events 25 and 30, giving 22 posts.
        assertEquals(List(20) { true } + listOf(false, false, false, false, true, false, false, false, false, true), results)
        assertEquals(22, posts.size)
    }

    @Test
    fun maybeReportCaptureRulesAndErrorMetadata() {
        // DEBUG and VERBOSE are not captured here, even with a throwable, while INFO and ERROR
        // are.
        assertFalse(SecureSdkLogReporter.shouldCaptureForTest(LogLevel.DEBUG, "t", "m", RuntimeException()))
        assertFalse(SecureSdkLogReporter.shouldCaptureForTest(LogLevel.VERBOSE, "t", "m", null))
        assertTrue(SecureSdkLogReporter.shouldCaptureForTest(LogLevel.ERROR, "t", "m", null))
        assertTrue(SecureSdkLogReporter.shouldCaptureForTest(LogLevel.INFO, "t", "m", null))

        val metadata = SecureSdkLogReporter.errorMetadata(LogLevel.ERROR, "tag", "boom", null)
        // A message that matches no known error yields an empty code, the UNKNOWN category and
        // known set to false.
        assertEquals(listOf("", "UNKNOWN", false), listOf(metadata.code, metadata.category, metadata.known))

        // The self-telemetry tag markers are hidden strings, so every tag counts as the reporter's own:
        // maybeReport and reportNativeLog schedule nothing.
        assertTrue(SecureSdkLogReporter.isSelfTelemetryTagForTest("core"))
        // A collecting runner makes any scheduled upload show up in the list instead of running
        // it.
        SecureSdkLogReporter.setAsyncRunnerForTest { scheduled += it }
        SecureSdkLogReporter.configure(context, reporterConfig)
        SecureSdkLogReporter.maybeReport(LogLevel.ERROR, "core", "boom", RuntimeException())
        SecureSdkLogReporter.reportNativeLog(4, "core", """{"": "native_evt"}""")
        assertEquals(0, scheduled.size)
    }

    @Test
    fun eventPayloadDropsUnusableKeysAndKeepsTypes() {
        val payload = JSONObject(SecureSdkLogReporter.buildEventPayload("evt", mapOf(
            "Count" to 3, "flag" to true, "ratio" to 1.5, "nothing" to null, "text" to "y".repeat(600), "!!!" to "gone",
        )))
        // Keys are lowercased, and numbers and booleans keep their types. A null value stays as
        // JSON null, strings are cut to 512 characters, and a key with no usable characters is
        // dropped.
        assertEquals(3, payload.get("count"))
        assertEquals(true, payload.get("flag"))
        assertEquals(1.5, payload.get("ratio"))
        assertTrue(payload.isNull("nothing"))
        assertEquals(512, payload.getString("text").length)
        assertFalse(payload.has("!!!"))
    }

    @Test
    fun acquireNeedsAnEnabledConfigAndADeviceId() {
        val config = WelteZaConfig.Builder(context).sdkKey("k").instanceId("i").enableSecureLogReport(true).build()
        // A null config, or one with secure log reporting disabled, makes acquire return false.
        assertFalse(SecureSdkLogReporter.acquire(context, null, "client"))
        assertFalse(SecureSdkLogReporter.acquire(context, WelteZaConfig(sdkKey = "k", instanceId = "i",
            enableSecureLogReport = false), "client"))
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, null)
        // Without a device id, acquire returns false and registers no owner.
        assertFalse(SecureSdkLogReporter.acquire(context, config, "client"))
        assertEquals(0, SecureSdkLogReporter.ownerCountForTest())
        // With a device id the owner fingerprint is hashed under the hidden digest name, which no provider has.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        assertThrows(NoSuchAlgorithmException::class.java) { SecureSdkLogReporter.acquire(context, config, "client") }
        // After the throwing acquire, release leaves the owner count at zero.
        SecureSdkLogReporter.release()
        assertEquals(0, SecureSdkLogReporter.ownerCountForTest())
    }
}
