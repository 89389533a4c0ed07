package app.ui.components

import androidx.compose.runtime.Composable
import theme.AppTheme

/** A screen's content in the app theme, light or dark as the user set it. */
@Composable
fun ToggleSurface(content: @Composable () -> Unit) {
    AppTheme(content = content)
}
