package app.settings

import app.ui.state.SettingsItem

/**
 * Switch handler that accepts any item and value and does nothing.
 */
@Suppress("UNUSED_PARAMETER")
internal object NoOpSwitchHandler : (SettingsItem, Boolean) -> Unit {
    override fun invoke(item: SettingsItem, value: Boolean) = Unit
}
