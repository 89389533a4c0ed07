/*
 * Holds a banner's visibility and message plus two nullable target-and-label action pairs; it is
 * hidden by default.
 */
package app.ui.state

data class UploadTransferState(
    val isVisible: Boolean = false,
    val message: String = "",
    val actionTarget: String? = null,
    val buttonText: String? = null,
    val secondaryActionTarget: String? = null,
    val secondaryButtonText: String? = null
)
