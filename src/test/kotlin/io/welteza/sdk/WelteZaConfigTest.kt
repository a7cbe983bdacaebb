package io.welteza.sdk

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WelteZaConfigTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun builderBuildsTheGivenConfigAndRefusesAMissingKey() {
        val config = WelteZaConfig.Builder(context).sdkKey("key-1").instanceId("inst-1").build()
        assertEquals("key-1", config.sdkKey)
        assertEquals("inst-1", config.instanceId)
        assertEquals(Protocol.UDP, config.protocol)

        assertThrows(IllegalArgumentException::class.java) {
            WelteZaConfig.Builder(context).instanceId("inst-1").build()
        }
    }
}
