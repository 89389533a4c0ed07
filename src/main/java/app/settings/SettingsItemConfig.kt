package app.settings

import androidx.compose.ui.graphics.vector.ImageVector
import app.ui.state.SettingItem

/**
 * The summary is optional, and the type falls back to DEFAULT when omitted.
 */
data class SettingsItemConfig(
    val item: SettingItem,
    val titleResId: Int,
    val icon: ImageVector,
    val summary: String? = null,
    val type: SettingsItemType = SettingsItemType.DEFAULT
)
