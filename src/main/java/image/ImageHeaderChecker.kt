package image

import java.nio.ByteBuffer

/**
 * Whether a file's first bytes show a HEIF or AVIF image (an ISO "ftyp" box with one of their
 * brands): the formats left to ImageDecoder (API 31+). Nothing is consumed from the input.
 */
object ImageHeaderChecker {
    private val BRANDS = setOf("heic", "heix", "hevc", "hevx", "heim", "heis", "mif1", "msf1", "avif", "avis")

    fun isSupportedHeader(header: ByteArray, length: Int): Boolean {
        if (length < 12 || header.size < 12) return false
        if (String(header, 4, 4, Charsets.US_ASCII) != "ftyp") return false
        return String(header, 8, 4, Charsets.US_ASCII) in BRANDS
    }

    fun isSupportedBuffer(buffer: ByteBuffer): Boolean {
        val view = buffer.duplicate()
        val header = ByteArray(minOf(64, view.remaining()))
        view.get(header)
        return isSupportedHeader(header, header.size)
    }
}
