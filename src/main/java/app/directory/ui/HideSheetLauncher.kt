package app.directory.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HideSheetLauncher(
    private val scope: CoroutineScope,
    private val sheetState: SheetState,
    private val onHidden: (() -> Unit) -> Unit,
    private val sheetOpen: MutableState<Boolean>,
    private val launchRequested: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        scope.launch {
            // hide() suspends until the sheet is hidden, so the open flag clears afterward.
            sheetState.hide()
            updateBottomSheetOpen(sheetOpen, false)
            // launchRequested is set only if onHidden invokes the callback it is given.
            onHidden {
                updateLaunchRequested(launchRequested, true)
            }
        }
    }
}
