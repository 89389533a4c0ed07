package theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import app.helper.ThemeHelper

/** The app's Material theme, light or dark. */
@Composable
fun AppTheme(darkTheme: Boolean = ThemeHelper.isDarkTheme(), content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (darkTheme) darkColorScheme() else lightColorScheme(), content = content)
}

/** The theme a screen of its own (an activity's content) is drawn in. */
@Composable
fun AppSurface(content: @Composable () -> Unit) {
    AppTheme(ThemeHelper.isDarkTheme(), content)
}

/** The sizes the album screens share. */
object Dimens {
    val paddingHorizontal = 16.dp
    val paddingVertical = 8.dp
    val cornerRadius = 12.dp
    val screenPaddingVertical = 16.dp
    val screenPaddingHorizontal = 12.dp
    val gridSpacing = 12.dp
    val listSpacing = 8.dp
    val horizontalPadding = 16.dp
    val verticalPadding = 8.dp
    val cardRadius = 12.dp
    val screenPadding = 24.dp
    val buttonRadius = 25.dp
    val listItemHeight = 72.dp
    val elevation = 4.dp
    val iconSize = 40.dp
    val textSpacing = 4.dp
    val optionsButtonEndPadding = 4.dp
    val contentPadding = 16.dp
    val imageSpacing = 24.dp
    val titleSpacing = 8.dp
    val buttonSpacing = 32.dp
    val sectionTopPadding = 16.dp
    val sectionBottomPadding = 8.dp
    val actionSpacing = 8.dp
    val smallSpacing = 8.dp
    val cardCornerRadius = 12.dp
    val cardElevation = 2.dp
    val cardPadding = 8.dp
    const val gridAspectRatio = 0.8f
}
