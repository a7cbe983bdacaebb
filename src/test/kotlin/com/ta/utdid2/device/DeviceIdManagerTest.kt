/*
 * Robolectric tests of device identity. The first test checks that PlatformBridge reads ANDROID_ID
 * through the context installed in VuioyAndroidBridgeNative. It also checks that the telemetry id
 * repeats for the same instance, differs between instances and is empty without a raw id. The
 * second test pins DeviceIdManager's behaviour: one shared instance, a stale cache entry dropped
 * on creation, and no id from its value, read or generate paths.
 */
package com.ta.utdid2.device

import android.content.Context
import android.provider.Settings
import io.welteza.sdk.android.VuioyAndroidBridgeNative
import io.welteza.sdk.platform.AndroidDeviceInfo
import io.welteza.sdk.platform.PlatformBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeviceIdManagerTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun bridgeAnswersTheDevicesAndroidId() {
        // deviceId queries the settings provider on every call, so the value only needs to be
        // present before the call at the end of this block.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "android-id-1")
        VuioyAndroidBridgeNative.installAndroidLifecycle(context)
        assertEquals("android-id-1", PlatformBridge.deviceId())

        // The id is the SHA-256 hex digest of "inst:android-id-1", so it has 64 characters and is
        // the same on every call.
        val stable = AndroidDeviceInfo.stableDeviceIdForTelemetry("android-id-1", "inst")
        assertEquals(stable, AndroidDeviceInfo.stableDeviceIdForTelemetry("android-id-1", "inst"))
        assertNotEquals(stable, AndroidDeviceInfo.stableDeviceIdForTelemetry("android-id-1", "other"))
        // A null raw id returns before any hashing, so the instance id alone is never hashed.
        assertEquals("", AndroidDeviceInfo.stableDeviceIdForTelemetry(null, "inst"))
    }

    @Test
    fun deviceIdManagerPurgesStaleEntriesAndYieldsNoId() {
        // The cache names and keys are hidden strings: the primary cache is the preferences named "".
        val primary = context.getSharedPreferences("", Context.MODE_PRIVATE)
        primary.edit().putString("", "stale").commit()
        val manager = DeviceIdManager.getInstance(context)
        // A second getInstance call with the same context returns the same object.
        assertSame(manager, DeviceIdManager.getInstance(context))
        // Creating the manager has already removed the stale entry written above.
        assertNull(primary.getString("", null))

        // Its invalid-id pattern is hidden and empty, so it matches every id, and the HMAC name is hidden too.
        assertNull(manager.value)
        Settings.System.putString(context.contentResolver, "", "QUJDREVGR0hJSktMTU5PUFFSU1RV")
        // Even with a value stored in system settings, neither reading nor generating produces an
        // id.
        assertNull(manager.readDeviceId())
        assertNull(manager.generateDeviceId())
    }
}
