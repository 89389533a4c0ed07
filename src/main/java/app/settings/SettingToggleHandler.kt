package app.settings

import android.content.Context
import com.callalin.presentation.viewmodels.SettingsViewModel
import app.ui.state.SettingsItem

internal class SettingToggleHandler(
    private val viewModel: SettingsViewModel,
    private val context: Context
) : (SettingsItem, Boolean) -> Unit {
    /**
     * Forwards every switch change with the context; no item is filtered here.
     */
    override fun invoke(item: SettingsItem, value: Boolean) {
        viewModel.setSwitchValue(context, item, value)
    }
}
