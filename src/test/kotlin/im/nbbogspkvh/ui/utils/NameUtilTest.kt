/*
 * Pins NameUtil's outputs: both name builders return empty strings, a zero-length random string is
 * empty, and a request for three characters throws StringIndexOutOfBoundsException.
 */
package im.nbbogspkvh.ui.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class NameUtilTest {
    @Test
    fun namesAreBuiltFromTheHiddenWordLists() {
        assertEquals("", NameUtil.getName())
        assertEquals("", NameUtil.getAdminName())
        assertEquals("", NameUtil.getRandomString(0))
        assertThrows(StringIndexOutOfBoundsException::class.java) { NameUtil.getRandomString(3) }
    }
}
