/*
 * Immutable snapshot of LAN browse status: running and starting flags, URL, message.
 */
package app.thumbnail

data class LanBrowseState(
    val running: Boolean = false,
    val starting: Boolean = false,
    val url: String = "",
    val message: String = "",
)
