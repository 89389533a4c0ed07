package app.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.callalin.presentation.viewmodels.SettingsViewModel

internal class SettingsCardItem(
    private val state: State<UiState>,
    private val viewModel: SettingsViewModel
) {
    @Composable
    fun Content(scope: LazyItemScope) {
        // Every field is read through state.value, so a UiState change recomposes this section.
        // Account clicks pass through LockCheckAction.
        AccountSection(
            notifyEnabled = state.value.notifyEnabled,
            lockEnabled = state.value.lockEnabled,
            showDeleteButton = state.value.showDeleteButton,
            isLocked = state.value.isLocked,
            language = state.value.language,
            onAccountClick = LockCheckAction(viewModel, state)
        )
    }
}
