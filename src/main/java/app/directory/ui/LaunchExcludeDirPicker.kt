package app.directory.ui

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState
import com.callalin.activities.dir.compose.ComposeCustomDirPickerActivity
import com.callalin.provider.domain.DirectoryInfo

internal class LaunchExcludeDirPicker(
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val selectedDirectory: MutableState<DirectoryInfo?>
) : Function0<Unit> {
    override fun invoke() {
        val intent = Intent(context, ComposeCustomDirPickerActivity::class.java)
        // Requires a selected directory. Its id is sent as "exclude_dir_id", and the result
        // returns through launcher.
        intent.putExtra("exclude_dir_id", getSelectedDirectoryValue(selectedDirectory)!!.dirId)
        launcher.launch(intent)
    }
}
