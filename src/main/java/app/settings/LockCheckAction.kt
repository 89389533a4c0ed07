package app.settings

import androidx.compose.runtime.State
import com.callalin.presentation.viewmodels.SettingsViewModel

internal class LockCheckAction(
    private val viewModel: SettingsViewModel,
    private val state: State<UiState>
) : () -> Unit {
    /**
     * Clicks are dropped while locked; account events are emitted only when unlocked.
     */
    override fun invoke() {
        if (!state.value.isLocked) viewModel.emitAccountEvent()
    }
}
