/*
 * Result of parsing a Range header: whole body, inclusive byte span, or rejected.
 */
package app.thumbnail

internal sealed class ByteRange {
    data object Full : ByteRange()

    data class Partial(
        val start: Long,
        val end: Long,
    ) : ByteRange()

    data object Invalid : ByteRange()
}
