package app.directory.ui

import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import app.helper.AnalyticsUtil
import app.helper.PremiumHelper
import com.callalin.lock.dir.DirectoryLockSetActivity
import com.callalin.provider.domain.DirectoryInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HideSheetOpenDirLockAction(
    private val scope: CoroutineScope,
    private val sheetState: SheetState,
    private val activity: ComponentActivity?,
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val sheetOpen: MutableState<Boolean>,
    private val dirLockRequested: MutableState<Boolean>,
    private val selectedDirectory: MutableState<DirectoryInfo?>
) : Function0<Unit> {
    override fun invoke() {
        scope.launch {
            sheetState.hide()
            updateBottomSheetOpen(sheetOpen, false)
            // Set before the premium check, so it is true on both branches.
            updateDirLockRequested(dirLockRequested, true)
            // Requires a non-null activity. The lock screen opens only with premium access.
            if (activity?.let { PremiumHelper.hasPremiumAccess(it) }!!) {
                val intent = Intent(context, DirectoryLockSetActivity::class.java)
                // Requires a selected directory, which is read twice, once for the id and once for
                // the name.
                intent.putExtra("lock_directory_id", getSelectedDirectoryValue(selectedDirectory)!!.dirId)
                intent.putExtra("lock_directory_name", getSelectedDirectoryValue(selectedDirectory)!!.directoryName)
                launcher.launch(intent)
            } else {
                // Without premium, an event is logged, a hint is shown and the lock screen is not
                // launched.
                AnalyticsUtil.onEvent("prepage_from_dir_lock", activity)
                PremiumHelper.showPremiumHint(activity)
            }
        }
    }
}
