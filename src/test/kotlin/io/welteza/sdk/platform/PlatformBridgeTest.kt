package io.welteza.sdk.platform

import org.junit.Assert.assertNull
import org.junit.Test

/** Outside Robolectric, where nothing has installed the Android bridge. */
class PlatformBridgeTest {
    @Test
    fun noDeviceIdBeforeTheAndroidBridgeIsInstalled() {
        // deviceId is null until the Android bridge is installed.
        assertNull(PlatformBridge.deviceId())
    }
}
