/*
 * Turns a Range header into a ByteRange for a body of the given length: a missing or blank header
 * gives Full, and a malformed or unsatisfiable header gives Invalid. Otherwise it gives an
 * inclusive start and end, clamped to the last byte.
 */
package app.thumbnail

internal fun parseRange(
    header: String?,
    length: Long,
): ByteRange = parseRangeHeader(header, length)

private fun parseRangeHeader(
    header: String?,
    length: Long,
): ByteRange {
    if (header.isNullOrBlank()) return ByteRange.Full
    if (length <= 0L) return ByteRange.Invalid

    val value = header.trim()
    if (!value.startsWith("bytes=")) return ByteRange.Invalid

    // Only the first range of a multi-range request is served.
    val spec = value.removePrefix("bytes=").substringBefore(',')
    val dash = spec.indexOf('-')
    if (dash < 0) return ByteRange.Invalid

    val startPart = spec.substring(0, dash)
    val endPart = spec.substring(dash + 1)

    val start: Long
    val end: Long
    if (startPart.isEmpty()) {
        val suffix = endPart.toLongOrNull() ?: return ByteRange.Invalid
        if (suffix <= 0L) return ByteRange.Invalid
        // Suffix form: with length 1000, bytes=-200 gives 800..999, and bytes=-5000 starts at 0.
        start = (length - suffix).coerceAtLeast(0L)
        end = length - 1L
    } else {
        start = startPart.toLongOrNull() ?: return ByteRange.Invalid
        // An open end, as in bytes=500-, runs to the last byte.
        end = if (endPart.isNotEmpty()) endPart.toLongOrNull() ?: return ByteRange.Invalid else length - 1L
    }

    if (start < 0L || start >= length || end < start) return ByteRange.Invalid
    // An end past the body is clamped: with length 1000, bytes=900-5000 gives 900..999.
    return ByteRange.Partial(start, end.coerceAtMost(length - 1L))
}
