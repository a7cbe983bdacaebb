/*
 * Keeps an ordered, size-bounded queue of telemetry entries in memory and mirrors it to a text
 * file so that pending entries survive a process restart. The constructor loads the file and trims
 * its entries. Enqueue appends an entry, evicts the oldest ones and rewrites the file, while
 * acknowledge drops one entry by record id and rewrites the file. Every access to the deque runs
 * under a single lock, and the methods ending in Locked assume the caller already holds it. Each
 * entry is stored as one tab-separated line, with its four values Base64-encoded so that tabs or
 * newlines inside them cannot break the line structure.
 */
package io.welteza.sdk.log

import apkmanager.stringen.v1.Hf8d9d0c8
import java.io.File
import java.nio.charset.Charset
import java.util.ArrayDeque
import java.util.Base64

/**
 * 进程重启后持久化的遥测重传队列。
 */
class PersistentTelemetryQueue(
    private val file: File,
    maxEntries: Int,
    maxBytes: Int,
) {
    data class Entry(
        val recordId: String,
        val configFingerprint: String,
        val eventId: String,
        val payload: String,
    )

    private val maxEntries: Int = if (maxEntries < 1) 1 else maxEntries
    private val maxBytes: Int = if (maxBytes < 1) 1 else maxBytes
    private val lock = Any()
    private val utf8 = Charsets.UTF_8
    /**
     * This must stay the last property declared, because loadFromFile reads maxEntries, maxBytes
     * and utf8, and any property declared after it would still be uninitialized when it runs.
     */
    private val entries = loadFromFile()

    fun count(configFingerprint: String? = null): Int = snapshot(configFingerprint).size

    fun snapshot(configFingerprint: String? = null): List<Entry> = synchronized(lock) {
        val list = entries.toList()
        if (configFingerprint == null) list else list.filter { it.configFingerprint == configFingerprint }
    }

    /**
     * Returns the evicted entries, which can include the entry just added if that entry alone
     * exceeds maxBytes.
     */
    fun enqueue(entry: Entry): List<Entry> = synchronized(lock) {
        entries.addLast(entry)
        val removed = trimLocked()
        saveLocked()
        removed
    }

    /**
     * Removes only the first matching entry; when nothing matches it returns false and leaves the
     * file untouched.
     */
    fun acknowledge(recordId: String): Boolean = synchronized(lock) {
        val it = entries.iterator()
        while (it.hasNext()) if (it.next().recordId == recordId) {
            it.remove()
            saveLocked()
            return true
        }
        false
    }

    fun clearForTest() = synchronized(lock) {
        entries.clear()
        removeFileLocked()
    }

    private fun trimLocked(): List<Entry> {
        val removed = mutableListOf<Entry>()
        // Evicts from the head, oldest first: the count limit is applied before the byte limit.
        while (entries.size > maxEntries) entries.pollFirst()?.also { removed += it } ?: break
        // Example: with maxBytes 60 and entries costing 41 and 51 bytes (line length plus 1 for
        // the newline), the total is 92, so the first entry is dropped and 51 remains.
        var bytes = entries.sumOf { encodedByteLen(it) }
        while (bytes > maxBytes && entries.isNotEmpty()) entries.pollFirst()?.also { removed += it; bytes -= encodedByteLen(it) } ?: break
        return removed
    }

    private fun encodedByteLen(entry: Entry): Long =
        encodeLine(entry).toByteArray(utf8).size.toLong() + 1L

    private fun encodeLine(entry: Entry): String = buildString {
        append(Hf8d9d0c8._se_v1("").intern()); append('\t')
        append(encode(entry.recordId)); append('\t')
        append(encode(entry.configFingerprint)); append('\t')
        append(encode(entry.eventId)); append('\t')
        append(encode(entry.payload))
    }

    private fun encode(value: String): String =
        Base64.getEncoder().encodeToString(value.toByteArray(utf8))

    private fun decode(value: String): String = String(Base64.getDecoder().decode(value), utf8)

    private fun loadFromFile(): ArrayDeque<Entry> {
        val deque = ArrayDeque<Entry>()
        if (!file.exists()) return deque
        val raw = try {
            file.readText(utf8)
        } catch (_: Throwable) {
            return deque
        }
        raw.split(Hf8d9d0c8._se_v1("").intern()).forEach { line ->
            if (line.isEmpty()) return@forEach
            val entry = decodeLine(line)
            if (entry != null) deque.addLast(entry)
        }
        // Applies the same count-then-bytes trimming as trimLocked but discards the evicted
        // entries; the file keeps them until the next save.
        while (deque.size > maxEntries) deque.pollFirst()
        var bytes = deque.sumOf { encodedByteLen(it) }
        while (bytes > maxBytes && deque.isNotEmpty()) deque.pollFirst()?.also { bytes -= encodedByteLen(it) } ?: break
        return deque
    }

    private fun decodeLine(line: String): Entry? {
        val parts = line.split('\t')
        // Lines that do not have exactly five fields, or whose first field is not the marker, are
        // skipped.
        if (parts.size != 5 || parts[0] != Hf8d9d0c8._se_v1("").intern()) return null
        return try {
            val recordId = decode(parts[1])
            val fingerprint = decode(parts[2])
            val eventId = decode(parts[3])
            val payload = decode(parts[4])
            // Requires non-empty record and event ids and a fingerprint of exactly 64 lowercase
            // hex characters; a Base64 decoding failure also yields null through the catch.
            if (recordId.isEmpty() || eventId.isEmpty() || !fingerprint.isFingerprint()) null
            else Entry(recordId, fingerprint, eventId, payload)
        } catch (_: Throwable) {
            null
        }
    }

    private fun String.isFingerprint(): Boolean =
        length == 64 && all { it in '0'..'9' || it in 'a'..'f' }

    private fun saveLocked() {
        // An empty queue deletes the file instead of writing an empty one.
        if (entries.isEmpty()) {
            removeFileLocked()
            return
        }
        val data = buildString {
            entries.forEach { append(encodeLine(it)).append('\n') }
        }
        ensureParentDirLocked()
        // Writes to a sibling temporary file, then renames it over the target; if the rename
        // fails, the target is written directly. Errors only clean up the temporary file, and
        // memory is left unchanged.
        val tmp = File(file.absolutePath + Hf8d9d0c8._se_v1("").intern())
        try {
            tmp.writeText(data, utf8)
            if (!tmp.renameTo(file)) {
                file.writeText(data, utf8)
                tmp.delete()
            }
        } catch (_: Throwable) {
            runCatching { tmp.delete() }
        }
    }

    private fun ensureParentDirLocked() {
        val dir = file.parentFile ?: return
        if (!dir.exists()) runCatching { dir.mkdirs() }
    }

    private fun removeFileLocked() {
        runCatching { file.delete() }
    }

    private companion object {
        const val FORMAT_VERSION = ""
    }
}
