/*
 * Checks ResolveResult's node choice, emptiness, expiry and equality, then the address parsers,
 * using two nodes that differ only in name and address.
 */
package io.welteza.sdk.resolver

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ResolveResultTest {
    private val a = NodeInfo("a", "1.1.1.1", 1, 2, "")
    private val b = NodeInfo("b", "2.2.2.2", 1, 2, "")

    @Test
    fun recommendedNodeEmptinessExpiryAndEquality() {
        assertEquals(b, ResolveResult(listOf(a, b), "b", 60, 1, byteArrayOf(1)).getRecommendedNode())
        // A recommended name that matches no node, such as zz, falls back to the first node in the
        // list.
        assertEquals(a, ResolveResult(listOf(a, b), "zz", 60, 1, byteArrayOf(1)).getRecommendedNode())
        val empty = ResolveResult(emptyList(), "a", 60, 1, byteArrayOf())
        assertNull(empty.getRecommendedNode())
        assertTrue(empty.isEmpty())

        val now = System.currentTimeMillis()
        assertTrue(ResolveResult(listOf(a), "a", 60, 1, byteArrayOf(), expiresAtMillis = now - 1000).isExpired())
        assertFalse(ResolveResult(listOf(a), "a", 60, 1, byteArrayOf(), expiresAtMillis = now + 60_000).isExpired())
        // Leaving expiresAtMillis at its default gives a result that is not expired.
        assertFalse(ResolveResult(listOf(a), "a", 60, 1, byteArrayOf()).isExpired())

        val one = ResolveResult(listOf(a), "a", 60, 1, byteArrayOf(1, 2))
        val same = ResolveResult(listOf(a), "a", 60, 1, byteArrayOf(1, 2))
        // Two distinct arrays with equal contents still give equal results and equal hash codes.
        assertEquals(one, same)
        assertEquals(one.hashCode(), same.hashCode())
        assertNotEquals(one, ResolveResult(listOf(a), "a", 60, 1, byteArrayOf(1, 3)))
    }

    @Test
    fun addressParsingTakesTheBracketPath() {
        assertEquals("::1", "[::1]:443".parseAddressHost())
        assertEquals(443, " [::1]:443 ".parseAddressPort())
        // A missing port, or one above 65535 such as 70000, parses as 0.
        assertEquals(0, "[::1]".parseAddressPort())
        assertEquals(0, "[::1]:70000".parseAddressPort())
        assertEquals("1.2.3.4:80", "1.2.3.4:80".parseAddressHost())
        assertEquals(0, "1.2.3.4:80".parseAddressPort())
    }
}
