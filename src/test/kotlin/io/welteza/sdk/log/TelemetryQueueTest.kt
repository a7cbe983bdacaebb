/*
 * Covers the disk-backed telemetry queue, the sampling rate limiter and the default log transport.
 * The queue evicts its oldest entries to stay within a count and a byte budget, and returns what
 * it evicted. The limiter admits a fixed number per time window and then every Nth overflow.
 */
package io.welteza.sdk.log

import java.io.File
import java.net.ServerSocket
import java.net.SocketTimeoutException
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class TelemetryQueueTest {
    private val fingerprint = "a".repeat(64)
    private fun entry(id: String, payload: String = "{}") = PersistentTelemetryQueue.Entry(id, fingerprint, "e-$id", payload)

    @Test
    fun queueTrimsByCountAndBytesAndAcknowledges() {
        val file = File.createTempFile("telemetry", ".q").apply { delete() }
        val queue = PersistentTelemetryQueue(file, maxEntries = 2, maxBytes = 1_000)
        assertEquals(emptyList<PersistentTelemetryQueue.Entry>(), queue.enqueue(entry("1")))
        queue.enqueue(entry("2"))
        // With room for two, the third enqueue evicts and returns the oldest entry.
        assertEquals(listOf(entry("1")), queue.enqueue(entry("3")))
        assertEquals(listOf("2", "3"), queue.snapshot().map { it.recordId })
        assertTrue(file.exists())

        // Adding a 600-byte payload pushes out both older entries to stay under the 1,000-byte
        // limit.
        assertEquals(listOf(entry("2"), entry("3")), queue.enqueue(entry("4", "x".repeat(600))).take(2))
        assertEquals(listOf("4"), queue.snapshot().map { it.recordId })
        assertTrue(queue.acknowledge("4"))
        assertFalse(queue.acknowledge("4"))
        assertEquals(0, queue.count())
        // Acknowledging an id removes it only once, and once the queue is empty its file is
        // deleted.
        assertFalse(file.exists())
    }

    @Test
    fun limiterSamplesOverflowAndResets() {
        val limiter = SamplingRateLimiter(maxPerWindow = 2, windowMs = 1_000, sampleEveryNth = 3)
        // At one instant two calls pass. Of the overflow, only the third one, call 5, is sampled
        // through.
        assertEquals(listOf(true, true, false, false, true, false), (1..6).map { limiter.allow(5_000) })
        // At 1,000 ms later a new window opens and two calls pass again; reset then clears the
        // count.
        assertTrue(limiter.allow(6_000))
        limiter.allow(6_000)
        assertFalse(limiter.allow(6_000))
        limiter.reset()
        assertTrue(limiter.allow(6_000))
    }

    @Test
    fun transportRefusesPlainHttpWithoutARequestAndSkipsEmptyPins() {
        ServerSocket(0).use { server ->
            server.soTimeout = 300
            val transport = DefaultSecureLogTransport()
            // Plain http is refused without opening a connection, which accept shows by timing out
            // with no client.
            assertFalse(transport.post("http://127.0.0.1:${server.localPort}/log", byteArrayOf(1), null))
            assertNull(transport.get("http://127.0.0.1:${server.localPort}/ip", emptyList()))
            assertThrows(SocketTimeoutException::class.java) { server.accept() }
        }
        val pinMatches = DefaultSecureLogTransport::class.java
            .getDeclaredMethod("pinMatches", HttpsURLConnection::class.java, List::class.java)
            .apply { isAccessible = true }
        val connection = URL("https://127.0.0.1:1/").openConnection() as HttpsURLConnection
        val transport = DefaultSecureLogTransport()
        // With no pins or only blank pins the check passes; a real pin fails against this
        // unconnected connection.
        assertEquals(true, pinMatches.invoke(transport, connection, null))
        assertEquals(true, pinMatches.invoke(transport, connection, listOf(" ")))
        assertEquals(false, pinMatches.invoke(transport, connection, listOf("ab")))
    }
}
