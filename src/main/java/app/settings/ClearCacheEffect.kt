package app.settings

import androidx.compose.runtime.MutableState
import com.callalin.presentation.viewmodels.SettingsViewModel
import kotlinx.coroutines.CoroutineScope

internal class ClearCacheEffect(
    private val viewModel: SettingsViewModel,
    private val index: Int,
    private val showClearCacheDialog: MutableState<Boolean>
) : suspend CoroutineScope.() -> Unit {
    /**
     * The view model handles the action at index before the clear-cache dialog is hidden.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.onActionClicked(index)
        showClearCacheDialog.value = false
    }
}
