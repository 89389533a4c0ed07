package app.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import com.zenvaro.terence.sneaker.R
import com.callalin.activities.setting.AboutAppActivity
import com.callalin.activities.user.UserDeleteActivity
import com.callalin.presentation.viewmodels.SettingsEvent
import com.callalin.presentation.viewmodels.SettingsViewModel
import permission.PermissionHelper
import app.helper.FeedbackHelper
import app.helper.RateDialogHelper
import app.helper.SneakerUtils
import app.helper.UserHelper

/**
 * Turns each settings event into UI work. Events that need an Activity or FragmentActivity are
 * skipped without error when the context is neither.
 */
internal class SettingsEventEffect(
    private val onSettingSelected: (Int) -> Unit,
    private val context: Context,
    private val showDeleteDialog: MutableState<Boolean>,
    private val showClearCacheDialog: MutableState<Boolean>,
    private val state: State<UiState>,
    private val viewModel: SettingsViewModel,
    private val launcher: ManagedActivityResultLauncher<Intent, *>,
    private val controller: NavController
) : suspend (SettingsEvent) -> Unit {
    override suspend fun invoke(event: SettingsEvent) {
        when (event) {
            is SettingsEvent.Navigate -> onSettingSelected(event.value)
            is SettingsEvent.ShowDeleteDialog -> showDeleteDialog.value = true
            is SettingsEvent.ShowClearCacheDialog -> showClearCacheDialog.value = true
            is SettingsEvent.ShareText -> SneakerUtils.shareText(context as? Activity, "", event.text)
            is SettingsEvent.ShareFeedback -> FeedbackHelper.openFeedback(context as? Activity)
            is SettingsEvent.ShowToast -> SneakerUtils.showToast(context, event.message)
            // Recreating rebuilds the Activity, so anything held only in this composition is lost.
            SettingsEvent.RecreateActivity -> (context as? Activity)?.recreate()
            // The bare return leaves invoke entirely, so the rate dialog is silently dropped when
            // the context is not a FragmentActivity.
            SettingsEvent.ShowRateDialog -> RateDialogHelper.showRateDialog(context as? FragmentActivity ?: return)
            SettingsEvent.OpenAbout -> {
                val activity = context as? FragmentActivity ?: return
                activity.startActivity(Intent(activity, AboutAppActivity::class.java))
            }
            SettingsEvent.RequestPermission -> {
                // Permission requests are ignored while the app is locked.
                if (!state.value.isLocked) {
                    (context as? Activity)?.let { PermissionHelper.request(it, 101) }
                }
            }

            is SettingsEvent.ClearCacheConfirm -> {
                // Cache is cleared only from the dialog's confirm callback; the message shows
                // event.size.
                val activity = context as? Activity ?: return
                SneakerUtils.showInfoDialog(activity,
                    activity.getString(R.string.hint),
                    activity.getString(R.string.clear_cache_msg, event.size)
                ) { _, _ -> viewModel.clearCache() }
            }

            // Deletion runs through the launcher so its result comes back to the owner of the
            // launcher.
            SettingsEvent.DeleteAccount -> {
                val activity = context as? Activity ?: return
                SneakerUtils.showInfoDialog(activity, activity.getString(R.string.hint),
                    activity.getString(R.string.delete_warning_info)
                ) { _, _ -> launcher.launch(Intent(context, UserDeleteActivity::class.java)) }
            }

            SettingsEvent.Logout -> {
                val activity = context as? Activity ?: return
                val controller = controller
                SneakerUtils.showInfoDialog(activity, activity.getString(R.string.hint),
                    activity.getString(R.string.sure_logout)
                ) { _, _ ->
                    UserHelper.logout(activity)
                    // Runs after logout, so the back stack is popped only once the user is logged
                    // out.
                    controller.popBackStack()
                }
            }

            is SettingsEvent.OpenPage -> onSettingSelected(event.value)
        }
    }
}
