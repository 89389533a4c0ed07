/*
 * Holds two shared row layouts for button content. Each one is an 18dp icon, an 8dp gap and a
 * localized label, and it is used as the RowScope content lambda of a button. Because they are
 * vals in an object, each lambda is created once and reused by every caller. The icons pass a null
 * contentDescription, so accessibility services read only the text.
 */
package app.ui.singletons

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zenvaro.terence.sneaker.R

object ComposableSingletons {
    /**
     * Settings icon with the "go to settings" label.
     */
    val settingsButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Settings,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = stringResource(R.string.go_to_settings)
        )
    }

    /**
     * Add icon with the "add media" label, laid out the same way as settingsButtonContent.
     */
    val addButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = stringResource(R.string.add_media)
        )
    }
}
