/*
 * Builds the watch-tower list of security tasks and shows each with its icon, title, description
 * and a check mark when it is done. Every task carries its own open action: three start
 * LockSettingActivity, and two navigate to routes of the app's navigation graph. The done flags
 * come from AppLockManager, FaceDownLockSettings and isBreakInAlertEnabled each time securityTasks
 * runs. The screen reruns it on every resume, so a setting changed elsewhere shows up when the
 * user comes back.
 */
package app.security

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddAlert
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.ScreenRotationAlt
import androidx.compose.material.icons.filled.TheaterComedy
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.navigation.NavController
import app.navigation.Screen
import com.callalin.activities.lock.LockSettingActivity
import com.callalin.lock.app.AppLockManager
import com.zenvaro.terence.sneaker.R
import usecase.FaceDownLockSettings

/** One security task: done or not, and where its setting is. */
private class SecurityTask(
    val icon: ImageVector,
    val titleRes: Int,
    val descRes: Int,
    val done: Boolean?,
    val open: (Context, NavController) -> Unit,
)

/**
 * Shared by the PIN, biometrics and decoy tasks. It ignores the NavController and leaves the
 * screen for an Activity, and returning from that Activity brings the ON_RESUME that refreshes the
 * list.
 */
private val openLockSettings: (Context, NavController) -> Unit =
    { context, _ -> context.startActivity(Intent(context, LockSettingActivity::class.java)) }

/** The tasks, read afresh each time the tab comes back to the front. done is null where it cannot be read. */
private fun securityTasks(): List<SecurityTask> = listOf(
    SecurityTask(Icons.Filled.Lock, R.string.lock_setting_pin, R.string.watchtower_task_desc_set_pin, AppLockManager.isLockRequired(), openLockSettings),
    SecurityTask(Icons.Filled.Fingerprint, R.string.watchtower_task_biometrics, R.string.watchtower_task_desc_enable_biometrics, null, openLockSettings),
    SecurityTask(Icons.Filled.TheaterComedy, R.string.lock_setting_decoy_pin, R.string.watchtower_task_desc_decoy_pin, AppLockManager.isDecoyEnabled(), openLockSettings),
    SecurityTask(Icons.Filled.ScreenRotationAlt, R.string.face_down_lock_title, R.string.watchtower_task_desc_face_down, FaceDownLockSettings.isEnabled()) { _, nav ->
        nav.navigate(Screen.FaceDownLockSettings.route)
    },
    SecurityTask(Icons.Filled.AddAlert, R.string.break_in_alert_title, R.string.watchtower_task_desc_break_in, isBreakInAlertEnabled()) { _, nav ->
        nav.navigate(Screen.BreakInAlertSettings.route)
    },
)

/** Route `watch_tower`: the vault's security tasks, each opening its setting. */
@Composable
fun WatchTowerScreen(navController: NavController) {
    val context = LocalContext.current
    // A counter serves only as a remember key: each ON_RESUME bumps it, and the new key makes
    // remember rerun securityTasks. On first show the list is built at 0 and again at 1, since a
    // lifecycle observer added to an owner that is already resumed is sent ON_RESUME too.
    var resumed by remember { mutableIntStateOf(0) }
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { resumed++ }
    val tasks = remember(resumed) { securityTasks() }
    Column(Modifier.fillMaxSize()) {
        Text(stringResource(R.string.nav_discover), Modifier.padding(16.dp), style = MaterialTheme.typography.titleLarge)
        // done is Boolean?, so the check is drawn only for true; false and null, as for the
        // biometrics task, look the same with no trailing icon. A tap passes the Context captured
        // above and this screen's NavController to the task.
        tasks.forEach { task ->
            ListItem(
                headlineContent = { Text(stringResource(task.titleRes)) },
                supportingContent = { Text(stringResource(task.descRes)) },
                leadingContent = { Icon(task.icon, contentDescription = null) },
                trailingContent = if (task.done == true) {
                    { Icon(Icons.Filled.CheckCircle, stringResource(R.string.watchtower_task_done), tint = MaterialTheme.colorScheme.primary) }
                } else null,
                modifier = Modifier.clickable { task.open(context, navController) },
            )
        }
    }
}
