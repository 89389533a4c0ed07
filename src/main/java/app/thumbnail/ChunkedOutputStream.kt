/*
 * Each nonempty write becomes one chunk framed as hex length, CRLF, data, CRLF; close sends the
 * terminating chunk only once and flushes, but leaves out itself open.
 */
package app.thumbnail

import java.io.OutputStream

// Writes its data using HTTP chunked transfer encoding.
internal class ChunkedOutputStream(
    private val out: OutputStream,
) : OutputStream() {
    private var closed = false

    override fun close() {
        if (closed) return
        closed = true
        // A zero-length chunk ends the body.
        out.write("0\r\n\r\n".toByteArray(Charsets.UTF_8))
        out.flush()
    }

    override fun write(b: Int) {
        write(byteArrayOf(b.toByte()), 0, 1)
    }

    override fun write(buffer: ByteArray, off: Int, len: Int) {
        // Empty writes are skipped because a zero-length chunk would end the body early; writes
        // after close are silently dropped.
        if (len <= 0 || closed) return
        out.write(String.format("%x\r\n", len).toByteArray(Charsets.UTF_8))
        out.write(buffer, off, len)
        out.write("\r\n".toByteArray(Charsets.UTF_8))
    }
}
