/*
 * Robolectric tests of WelteZaConfig covering the constructor checks, the builder, JSON and asset
 * loading, and the encoding passed to the native core. Most encoding checks read the result back
 * through decodeNative, which undoes the URL-safe Base64 and the gzip to reach the JSON. So they
 * pin the field names and the rules for merging lists. Several tests also depend on the side
 * effects that construction has on WelteZaLogger, MediaProgressDispatcher and
 * VuioyAndroidBridgeNative. These are process-wide objects and keep their values from one test to
 * the next.
 */
package io.welteza.sdk

import android.content.ContextWrapper
import android.content.res.AssetManager
import io.welteza.sdk.android.VuioyAndroidBridgeNative
import io.welteza.sdk.failsafe.DirectConnectConfig
import io.welteza.sdk.failsafe.FailsafeConfig
import io.welteza.sdk.log.WelteZaLogger
import io.welteza.sdk.media.MediaProgressDispatcher
import java.io.ByteArrayInputStream
import java.io.File
import java.util.Base64
import java.util.zip.GZIPInputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WelteZaConfigTest {
    private val context get() = RuntimeEnvironment.getApplication()

    private fun decodeNative(encoded: String): JsonObject {
        // The URL-safe decoder is used, so the encoded string must use '-' and '_' instead of '+'
        // and '/'.
        val gzip = Base64.getUrlDecoder().decode(encoded)
        // Byte 9 of a gzip header is the OS field; this pins it to 0, the value the JDK's
        // GZIPOutputStream writes.
        assertEquals(0, gzip[9].toInt())
        val json = GZIPInputStream(ByteArrayInputStream(gzip)).readBytes().toString(Charsets.UTF_8)
        return Json.parseToJsonElement(json).jsonObject
    }

    /**
     * Returns the primitive's content, so numbers and booleans come back as strings, which is why
     * the tests compare against "false" and "21600000". A missing key gives null.
     */
    private fun JsonObject.str(key: String) = this[key]?.jsonPrimitive?.content

    @Test
    fun builderBuildsTheGivenConfigAndRefusesAMissingKey() {
        // No protocol is set here, so the UDP assertion below checks the default. Builder(context)
        // also installs the context in VuioyAndroidBridgeNative.
        val config = WelteZaConfig.Builder(context).sdkKey("key-1").instanceId("inst-1").build()
        assertEquals("key-1", config.sdkKey)
        assertEquals("inst-1", config.instanceId)
        assertEquals(Protocol.UDP, config.protocol)
        assertSame(context, VuioyAndroidBridgeNative.appContext)

        // A missing sdkKey fails at build time with IllegalArgumentException, not later when the
        // config is used.
        assertThrows(IllegalArgumentException::class.java) {
            WelteZaConfig.Builder(context).instanceId("inst-1").build()
        }
    }

    @Test
    fun constructorChecksIdentityAndKeyAndHandsOnLogAndMediaSettings() {
        // Both a config with only a key and a config with a blank key are refused. The next two
        // lines show that udpInstanceId or directAddr counts as identity in place of instanceId.
        assertThrows(IllegalArgumentException::class.java) { WelteZaConfig(sdkKey = "k") }
        assertThrows(IllegalArgumentException::class.java) { WelteZaConfig(sdkKey = " ", instanceId = "i") }
        WelteZaConfig(sdkKey = "k", udpInstanceId = "u")
        WelteZaConfig(sdkKey = "k", directAddr = "10.0.0.1:80")

        val logger = object : Logger {}
        val media = object : MediaProgressCallback {}
        // The constructor pushes the log settings into WelteZaLogger and the media callback into
        // MediaProgressDispatcher. So building any config changes these shared values for later
        // code.
        WelteZaConfig(sdkKey = "k", instanceId = "i", logLevel = LogLevel.WARN, logger = logger,
            enableLocalLogOutput = true, mediaProgressCallback = media)
        assertEquals(LogLevel.WARN, WelteZaLogger.level)
        assertSame(logger, WelteZaLogger.logger)
        assertTrue(WelteZaLogger.localOutput)
        assertSame(media, MediaProgressDispatcher.callback)
    }

    @Suppress("DEPRECATION")
    @Test
    fun everyBuilderSetterLandsInTheConfig() {
        val logger = object : Logger {}
        val quality = object : ConnectionQualityCallback {}
        val media = object : MediaProgressCallback {}
        val failsafe = FailsafeConfig.withSchedulers("https://s.test")
        // The numeric setters get distinct values from 11 to 23, so a setter that writes to the
        // wrong field shows up in the grouped assertions below. instance, udpInstance and
        // tcpInstance fill instanceId, udpInstanceId and tcpInstanceId.
        val c = WelteZaConfig.Builder()
            .sdkKey("k").instance("i").protocol(Protocol.TCP).udpInstance("u").tcpInstance("t").tcpSdkKey("tk")
            .appSecret("sec").schedulerUrl("https://sch").cdnUrl("https://cdn").directAddr("1.2.3.4:5")
            .timeout(11).retryCount(12).retryDelay(13).enableSigning(false).refreshInterval(14)
            .reconnectBackoff(15).maxReconnect(16).enableIPv6(false).sdkDnsMode("public_line_domains")
            .disconnectInBackground(true).logLevel(LogLevel.DEBUG).enableLocalLogOutput(true).logger(logger)
            .connectionQualityCallback(quality).qualityReportIntervalMs(17).enableFailsafe(false)
            .mediaProgressCallback(media).failsafeConfig(failsafe).enableSecureLogReport(false)
            .secureLogReportUrl("https://log").secureLogReportUrls("https://a", "https://b").secureLogUserId("user")
            .secureLogClientIp("9.9.9.9").secureLogIpLookupUrl("https://ip").secureLogAesKeyB64("aes")
            .secureLogHmacKeyB64("hmac").enableSlsLogReport(true).slsCredentialUrl("https://cred").slsSdkKey("ssk")
            .slsHmacSecret("shs").slsEnvironment("env").useBootFastPath(false).bootFastPathCacheHitTargetMs(18)
            .bootFastPathCacheMissTargetMs(19).bootFastPathCacheFreshTtlMs(20).bootFastPathCacheStaleTtlMs(21)
            .useUnifiedStateMachine(true).primaryFailoverThresholdMs(22).backupConnectionCount(23)
            .useResolverChain(false).pinnedSpkiList(listOf("pin")).controlChannelSni("sni")
            .allowPlaceholderPin(true).activeSetSignerPublicKeyHex("ab").secureLogPinnedSpki(listOf("lpin"))
            .perTenantDnsAesKeyB64("dns").imageLineSignerPkHex("cd").publicLineDomains("p1", "p2")
            .build()
        // Comparing lists per group reports every mismatching field of that group in one failure
        // message.
        assertEquals(listOf("k", "i", Protocol.TCP, "u", "t", "tk", "sec", "https://sch", "https://cdn", "1.2.3.4:5"),
            listOf(c.sdkKey, c.instanceId, c.protocol, c.udpInstanceId, c.tcpInstanceId, c.tcpSdkKey, c.appSecret,
                c.schedulerUrl, c.cdnUrl, c.directAddr))
        // Durations and intervals given as Int come back as Long, hence 11L and 13L. retryCount,
        // maxReconnect and backupConnectionCount stay Int. The string "public_line_domains"
        // becomes the SdkDnsMode entry.
        assertEquals(listOf<Any?>(11L, 12, 13L, false, 14L, 15L, 16, false, SdkDnsMode.PUBLIC_LINE_DOMAINS, true,
            LogLevel.DEBUG, true, logger, quality, 17L, false, media, failsafe),
            listOf(c.timeout, c.retryCount, c.retryDelay, c.enableSigning, c.refreshInterval, c.reconnectBackoff,
                c.maxReconnect, c.enableIPv6, c.sdkDnsMode, c.disconnectInBackground, c.logLevel,
                c.enableLocalLogOutput, c.logger, c.connectionQualityCallback, c.qualityReportIntervalMs,
                c.enableFailsafe, c.mediaProgressCallback, c.failsafeConfig))
        // The secureLogReportUrls varargs are stored as a list in call order; publicLineDomains
        // below works the same way.
        assertEquals(listOf<Any?>(false, "https://log", listOf("https://a", "https://b"), "user", "9.9.9.9",
            "https://ip", "aes", "hmac", true, "https://cred", "ssk", "shs", "env"),
            listOf(c.enableSecureLogReport, c.secureLogReportUrl, c.secureLogReportUrls, c.secureLogUserId,
                c.secureLogClientIp, c.secureLogIpLookupUrl, c.secureLogAesKeyB64, c.secureLogHmacKeyB64,
                c.enableSlsLogReport, c.slsCredentialUrl, c.slsSdkKey, c.slsHmacSecret, c.slsEnvironment))
        assertEquals(listOf<Any?>(false, 18L, 19L, 20L, 21L, true, 22L, 23, false, listOf("pin"), "sni", true, "ab",
            listOf("lpin"), "dns", "cd", listOf("p1", "p2")),
            listOf(c.useBootFastPath, c.bootFastPathCacheHitTargetMs, c.bootFastPathCacheMissTargetMs,
                c.bootFastPathCacheFreshTtlMs, c.bootFastPathCacheStaleTtlMs, c.useUnifiedStateMachine,
                c.primaryFailoverThresholdMs, c.backupConnectionCount, c.useResolverChain, c.pinnedSpkiList,
                c.controlChannelSni, c.allowPlaceholderPin, c.activeSetSignerPublicKeyHex, c.secureLogPinnedSpki,
                c.perTenantDnsAesKeyB64, c.imageLineSignerPkHex, c.publicLineDomains))
    }

    @Test
    fun fromJsonTakesGivenFieldsAndFallsBackToConstructorDefaults() {
        // Enum values are matched regardless of case ("tcp", "warn"), the key "unknown" is
        // ignored, and the integer timeout arrives as Long.
        val c = WelteZaConfig.fromJson(
            """{"sdkKey":"k","instanceId":"i","protocol":"tcp","timeout":42,"logLevel":"warn",
               "sdkDnsMode":"public_line_domains","publicLineDomains":["d"],"seedFetchKey":"  ",
               "seedFetchEndpoints":["https://seed"],"seedFetchEnabled":false,"unknown":1}"""
        )
        // A constructor config with the same identity supplies the expected value for every field
        // the JSON leaves out.
        val defaults = WelteZaConfig(sdkKey = "k", instanceId = "i")
        assertEquals(Protocol.TCP, c.protocol)
        assertEquals(42L, c.timeout)
        assertEquals(LogLevel.WARN, c.logLevel)
        assertEquals(SdkDnsMode.PUBLIC_LINE_DOMAINS, c.sdkDnsMode)
        assertEquals(listOf("d"), c.publicLineDomains)
        // A blank seedFetchKey reads back as null, not as the blank string.
        assertNull(c.getSeedFetchKey())
        assertEquals(
            listOf(defaults.retryCount, defaults.retryDelay, defaults.enableSigning, defaults.refreshInterval,
                defaults.reconnectBackoff, defaults.maxReconnect, defaults.enableIPv6, defaults.schedulerUrl,
                defaults.bootFastPathCacheFreshTtlMs, defaults.bootFastPathCacheStaleTtlMs),
            listOf(c.retryCount, c.retryDelay, c.enableSigning, c.refreshInterval, c.reconnectBackoff,
                c.maxReconnect, c.enableIPv6, c.schedulerUrl, c.bootFastPathCacheFreshTtlMs, c.bootFastPathCacheStaleTtlMs)
        )
        // The seed-fetch settings reach the native JSON. The disabled flag and the endpoint list
        // pass through, the null key is left out, and the cooldown keeps its default of 21600000
        // ms, which is six hours.
        val native = decodeNative(WelteZaConfig.encodeForNative(c))
        assertEquals("false", native.str("seedFetchEnabled"))
        assertEquals("[\"https://seed\"]", native["seedFetchEndpoints"].toString())
        assertNull(native["seedFetchKey"])
        assertEquals("21600000", native.str("seedFetchOpportunisticCooldownMs"))

        // A non-blank seedFetchKey is kept as given.
        val keyed = WelteZaConfig.fromJson("""{"sdkKey":"k","instanceId":"i","seedFetchKey":"sk"}""")
        assertEquals("sk", keyed.getSeedFetchKey())
    }

    @Test
    fun fromAssetsReadsTheHostAppsJsonFile() {
        // The host app ships the JSON file among its assets.
        val apk = File.createTempFile("host-app", ".apk")
        // The zip is shaped like an APK with assets/welteza.json, so a real AssetManager can open
        // it as an asset path.
        ZipOutputStream(apk.outputStream()).use {
            it.putNextEntry(ZipEntry("assets/welteza.json"))
            it.write("""{"sdkKey":"asset-key","instanceId":"asset-instance","protocol":"TCP"}""".toByteArray())
        }
        // The AssetManager constructor and addAssetPath are not part of the public SDK API, so
        // both are reached by reflection.
        val assets = AssetManager::class.java.getDeclaredConstructor().newInstance()
        AssetManager::class.java.getMethod("addAssetPath", String::class.java).invoke(assets, apk.path)
        // The wrapper's getAssets is the only route to the zipped file, so the assertions below
        // show that fromAssets reads through the given context's assets.
        val hostApp = object : ContextWrapper(context) {
            override fun getAssets() = assets
        }
        val c = WelteZaConfig.fromAssets(hostApp, "welteza.json")
        assertEquals("asset-key", c.sdkKey)
        assertEquals("asset-instance", c.instanceId)
        assertEquals(Protocol.TCP, c.protocol)
    }

    @Test
    fun encodedEnvelopeFormsAreRefused() {
        // Dotted envelope strings are refused by all three entry points, whether they get one
        // string or two.
        assertThrows(IllegalArgumentException::class.java) { WelteZaConfig.fromEncodedString("a.1.b") }
        assertThrows(IllegalArgumentException::class.java) { WelteZaConfig.fromEncodedStrings("a.1.b", "a.2.c") }
        assertThrows(IllegalArgumentException::class.java) { WelteZaConfig.decodeToReadableJson("a.1.b") }
    }

    @Test
    fun encodeForNativeCarriesIdentityMergedListsAndSlsOnlyWhenEnabled() {
        val fs = FailsafeConfig(
            schedulerUrls = listOf("https://s1", "https://sch"),
            cdnUrls = listOf("https://c1"),
            directConnect = DirectConnectConfig(listOf("1.1.1.1:1"), emptyList()),
        )
        val config = WelteZaConfig(sdkKey = "key", instanceId = "inst", protocol = Protocol.TCP,
            schedulerUrl = "https://sch", cdnUrl = "https://cdn", directAddr = "2.2.2.2:2", failsafeConfig = fs,
            slsCredentialUrl = "https://cred")
        val json = decodeNative(WelteZaConfig.encodeForNative(config))
        // The identity goes into native fields named serverHost and serverPort: the instance id as
        // serverHost and the SDK key as serverPort. The protocol is written in lower case.
        assertEquals("inst", json.str("serverHost"))
        assertEquals("key", json.str("serverPort"))
        assertEquals("tcp", json.str("protocol"))
        val failsafe = json["failsafe"]!!.jsonObject
        assertEquals("[\"https://s1\",\"https://sch\"]", failsafe["schedulerUrls"].toString())
        assertEquals("[\"https://c1\",\"https://cdn\"]", failsafe["cdnUrls"].toString())
        val direct = failsafe["directConnect"]!!.jsonObject
        assertEquals("[\"1.1.1.1:1\",\"2.2.2.2:2\"]", direct["udpAddresses"].toString())
        assertEquals("[\"2.2.2.2:2\"]", direct["tcpAddresses"].toString())
        // A credential URL alone adds no SLS fields; both keys stay absent until
        // enableSlsLogReport is true.
        assertNull(json["slsCredentialUrl"])
        assertNull(json["enableSlsLogReport"])

        val sls = WelteZaConfig(sdkKey = "key", instanceId = "inst", enableSlsLogReport = true,
            slsCredentialUrl = "https://cred")
        val slsJson = decodeNative(WelteZaConfig.encodeForNative(sls, Protocol.UDP))
        assertEquals("https://cred", slsJson.str("slsCredentialUrl"))
        assertEquals("true", slsJson.str("enableSlsLogReport"))
    }

    @Test
    fun multiInstanceConfigsEncodePerProtocol() {
        val multi = WelteZaConfig(sdkKey = "uk", udpInstanceId = "u", tcpInstanceId = "t", tcpSdkKey = "tk")
        // A multi-instance config has no single identity, so the encoder without a protocol
        // argument throws UnsupportedOperationException.
        assertThrows(UnsupportedOperationException::class.java) { WelteZaConfig.encodeForNative(multi) }
        // The pair holds the UDP encoding first and the TCP one second. The TCP side carries
        // tcpSdkKey "tk" as serverPort.
        val (udp, tcp) = WelteZaConfig.encodeForNativeBothPair(multi)
        assertEquals("u", decodeNative(udp).str("serverHost"))
        assertEquals("tk", decodeNative(tcp!!).str("serverPort"))

        val direct = WelteZaConfig(sdkKey = "k", instanceId = "i", directAddr = "3.3.3.3:3")
        // For this single-instance UDP config with a direct address, the TCP element is null, so
        // callers must handle a missing second encoding.
        assertNull(WelteZaConfig.encodeForNativeBothPair(direct).second)
    }

    @Test
    fun nativeIdentityRulesAndErrors() {
        val multi = WelteZaConfig(sdkKey = "uk", udpInstanceId = "u", tcpInstanceId = "t")
        // Without tcpSdkKey, both protocols use sdkKey "uk".
        assertEquals("u" to "uk", WelteZaConfig.nativeIdentityFor(multi, Protocol.UDP))
        assertEquals("t" to "uk", WelteZaConfig.nativeIdentityFor(multi, Protocol.TCP))
        val udpOnly = WelteZaConfig(sdkKey = "uk", udpInstanceId = "u")
        // TCP is refused when only udpInstanceId is set or when tcpSdkKey is blank. A blank
        // tcpSdkKey does not fall back to sdkKey.
        assertThrows(IllegalArgumentException::class.java) { WelteZaConfig.nativeIdentityFor(udpOnly, Protocol.TCP) }
        val blankTcpKey = WelteZaConfig(sdkKey = "uk", udpInstanceId = "u", tcpInstanceId = "t", tcpSdkKey = " ")
        assertThrows(IllegalArgumentException::class.java) { WelteZaConfig.nativeIdentityFor(blankTcpKey, Protocol.TCP) }

        // A single instanceId serves only the protocol it is configured for, here UDP, so a
        // request for TCP throws.
        val single = WelteZaConfig(sdkKey = "k", instanceId = "i", protocol = Protocol.UDP)
        assertEquals("i" to "k", WelteZaConfig.nativeIdentityFor(single, Protocol.UDP))
        assertThrows(IllegalArgumentException::class.java) { WelteZaConfig.nativeIdentityFor(single, Protocol.TCP) }
        // directAddr alone gives no identity for the native side. Adding instanceId makes TCP
        // resolvable even though the protocol defaults to UDP.
        val direct = WelteZaConfig(sdkKey = "k", directAddr = "1.1.1.1:1")
        assertThrows(IllegalArgumentException::class.java) { WelteZaConfig.nativeIdentityFor(direct, Protocol.TCP) }
        val directWithId = WelteZaConfig(sdkKey = "k", instanceId = "i", directAddr = "1.1.1.1:1")
        assertEquals("i" to "k", WelteZaConfig.nativeIdentityFor(directWithId, Protocol.TCP))
    }

    @Test
    fun instanceDbIdRules() {
        // Valid ids are decimal numbers from 1 up to Long.MAX_VALUE with no leading zero. The bad
        // inputs cover empty, non-digit, leading zero, zero and a 20-digit value beyond the Long
        // range.
        WelteZaConfig.validateInstanceDbId("1")
        WelteZaConfig.validateInstanceDbId("9223372036854775807")
        for (bad in listOf("", "12a", "012", "00", "0", "12345678901234567890")) {
            // The bad input is also the assertion message, so a failure names the value that was
            // accepted.
            assertThrows(bad, IllegalArgumentException::class.java) { WelteZaConfig.validateInstanceDbId(bad) }
        }
    }

    @Test
    fun forOfflineTestSplitsHttpFromDirectAddresses() {
        // An http URL becomes cdnUrl and a bare host:port becomes directAddr; the host:port form
        // also turns on direct mode.
        val http = WelteZaConfig.forOfflineTest("http://127.0.0.1:8080")
        assertEquals("http://127.0.0.1:8080", http.cdnUrl)
        assertNull(http.directAddr)
        val direct = WelteZaConfig.forOfflineTest("127.0.0.1:9000")
        assertEquals("127.0.0.1:9000", direct.directAddr)
        assertNull(direct.cdnUrl)
        assertTrue(direct.isDirectMode())
    }

    @Test
    fun protocolSelectionHelpers() {
        val multi = WelteZaConfig(sdkKey = "uk", udpInstanceId = "u", tcpInstanceId = "t", tcpSdkKey = "tk")
        assertTrue(multi.isMultiInstanceMode())
        assertFalse(multi.isDirectMode())
        assertEquals("t", multi.getInstanceIdFor(Protocol.TCP))
        // getSdkKeyFor returns tcpSdkKey for the TCP instance id and sdkKey for the UDP one.
        assertEquals("tk", multi.getSdkKeyFor("t"))
        assertEquals("uk", multi.getSdkKeyFor("u"))
        assertTrue(multi.hasTcp() && multi.hasUdp())
        assertFalse(WelteZaConfig(sdkKey = "uk", udpInstanceId = "u").hasTcp())

        val single = WelteZaConfig(sdkKey = "k", instanceId = "i", protocol = Protocol.TCP)
        // In single-instance mode, getInstanceIdFor returns instanceId for either protocol, while
        // hasTcp and hasUdp follow the configured protocol.
        assertEquals("i", single.getInstanceIdFor(Protocol.UDP))
        assertTrue(single.hasTcp())
        assertFalse(single.hasUdp())
        // A config with only directAddr and the default protocol reports hasUdp as true.
        assertTrue(WelteZaConfig(sdkKey = "k", directAddr = "1.1.1.1:1").hasUdp())
    }

    @Test
    fun cooldownSetterAndToString() {
        val c = WelteZaConfig(sdkKey = "key-9", instanceId = "inst-9")
        // The setter changes an existing config, and encodeForNative picks up the new cooldown
        // value.
        c.setSeedFetchOpportunisticCooldownMs(1234L)
        assertEquals("1234", decodeNative(WelteZaConfig.encodeForNative(c)).str("seedFetchOpportunisticCooldownMs"))
        // toString begins with the SDK key, the instance id and the protocol name run together
        // with no separators.
        assertTrue(c.toString().startsWith("key-9inst-9UDP"))
    }
}
