package app.settings

import com.callalin.presentation.viewmodels.SettingsViewModel
import app.ui.state.SettingsItem

/**
 * Callable form of onSettingItemClick, passing each item through unchanged.
 */
internal class SettingItemClickRef(private val receiver: SettingsViewModel) : (SettingsItem) -> Unit {
    override fun invoke(item: SettingsItem) = receiver.onSettingItemClick(item)
}
