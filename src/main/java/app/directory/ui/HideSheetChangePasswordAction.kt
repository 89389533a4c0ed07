package app.directory.ui

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.callalin.presentation.viewmodels.DirectoryDetailViewModel
import com.callalin.provider.domain.DirectoryInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HideSheetChangePasswordAction(
    private val scope: CoroutineScope,
    private val sheetState: SheetState,
    private val onHidden: (() -> Unit) -> Unit,
    private val sheetOpen: MutableState<Boolean>,
    private val context: Context,
    private val selectedDirectory: MutableState<DirectoryInfo?>,
    private val viewModel: DirectoryDetailViewModel
) : Function0<Unit> {
    override fun invoke() {
        scope.launch {
            sheetState.hide()
            updateBottomSheetOpen(sheetOpen, false)
            // Runs only after onHidden calls back, and only when context is a ComponentActivity.
            onHidden {
                (context as? ComponentActivity)?.let { activity ->
                    val dir = getSelectedDirectoryValue(selectedDirectory)
                    // A missing selection or a directory without a password leaves everything
                    // unchanged.
                    if (dir != null) {
                        val previousPassword = dir.dirPassword
                        if (previousPassword != null) {
                            // The existing password is passed along with the directory.
                            viewModel.removeAlbumPassword(dir, previousPassword, activity)
                        }
                    }
                }
            }
        }
    }
}
