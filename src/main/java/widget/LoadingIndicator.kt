/*
 * Draws a centred circular spinner, sized to fill the screen or to sit in its own padded row.
 */
package widget

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A spinner: over the whole screen, or in a row of its own. */
@Composable
fun LoadingIndicator(isFullscreen: Boolean) {
    // When not fullscreen, the box spans the width, and its height is the spinner's plus 16dp of
    // padding on each side.
    Box(
        modifier = if (isFullscreen) Modifier.fillMaxSize() else Modifier.fillMaxWidth().padding(16.dp),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator()
    }
}
