/*
 * Compose screen for break-in alerts. A switch writes KEY_BREAK_IN_ALERT to PreferenceStore, and a
 * list shows the attempts read from RecordBreakInAttemptUseCase. All screen state is one
 * BreakInAlertSettingsUiState held with remember and replaced by copy on each change. load reads
 * the attempts on Dispatchers.IO together with the switch value. It runs once on entry and again
 * after the clear dialog's confirm has cleared the attempts. Tapping an attempt that has a picture
 * opens its viewer route.
 */
package app.security

import android.content.Context
import android.text.format.DateFormat
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ListItem
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import app.helper.PreferenceStore
import app.navigation.Screen
import app.ui.state.BreakInAlertSettingsUiState
import com.zenvaro.terence.sneaker.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.compose.koinInject
import usecase.RecordBreakInAttemptUseCase

/** Whether break-in alerts are on; kept in PreferenceStore. */
const val KEY_BREAK_IN_ALERT = "break_in_alert_enabled"

/** Route `break_in_alert_settings`: alerts on or off, and the PIN attempts the lock screen recorded. */
@Composable
fun BreakInAlertSettingsScreen(navController: NavController, attempts: RecordBreakInAttemptUseCase = koinInject()) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps the state only across recompositions; it starts again from defaults when the
    // screen re-enters composition.
    var state by remember { mutableStateOf(BreakInAlertSettingsUiState()) }
    // On any Exception the previous list and switch value stay and only the error is set;
    // isLoading turns false either way.
    val load: suspend () -> Unit = {
        state = try {
            // The use case reads on the IO dispatcher so the main thread is not blocked.
            val list = withContext(Dispatchers.IO) { attempts.attempts(context) }
            // A success clears any earlier error, and the switch is read back from PreferenceStore
            // so it shows the stored value.
            state.copy(isLoading = false, isEnabled = isBreakInAlertEnabled(), breakInAttempts = list, error = null)
        } catch (e: Exception) {
            state.copy(isLoading = false, error = e.message)
        }
    }
    LaunchedEffect(Unit) { load() }

    Column(Modifier.fillMaxSize()) {
        BackTitle(navController, R.string.break_in_alert_title) {
            // The clear action shows only when there is at least one attempt, and it opens the
            // confirmation instead of clearing.
            if (state.breakInAttempts.isNotEmpty()) {
                TextButton(onClick = { state = state.copy(showClearConfirmationDialog = true) }) {
                    Text(stringResource(R.string.break_in_attempt_clear))
                }
            }
        }
        // The switch writes the preference first and then updates state, so the stored and shown
        // values change together.
        ListItem(
            headlineContent = { Text(stringResource(R.string.break_in_alert_title)) },
            supportingContent = { Text(stringResource(R.string.break_in_alert_desc)) },
            trailingContent = {
                Switch(
                    checked = state.isEnabled,
                    onCheckedChange = {
                        PreferenceStore.getInstance().putBoolean(KEY_BREAK_IN_ALERT, it)
                        state = state.copy(isEnabled = it)
                    },
                    modifier = Modifier.testTag("break_in_switch"),
                )
            },
        )
        state.error?.let { Text(it) }
        // This box and the list below both have weight 1f, so while the list is empty they split
        // the remaining height.
        if (!state.isLoading && state.breakInAttempts.isEmpty()) {
            Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                Text(stringResource(R.string.break_in_attempts_empty))
            }
        }
        LazyColumn(Modifier.weight(1f)) {
            items(state.breakInAttempts) { attempt ->
                ListItem(
                    headlineContent = { Text(formatTime(context, attempt.timestamp)) },
                    supportingContent = { if (!attempt.success) Text(stringResource(R.string.break_in_attempt_failed)) },
                    // Only an attempt kept with a picture has something to view.
                    modifier = Modifier.clickable(enabled = attempt.imagePath.isNotEmpty()) {
                        // Opens the viewer route built from the attempt's image path.
                        navController.navigate(Screen.BreakInAttemptViewer.createRoute(attempt.imagePath))
                    },
                )
            }
        }
    }

    // Dismiss, cancel and confirm all hide the dialog first; confirm then clears the stored
    // attempts on IO and reloads, so the list shows empty.
    if (state.showClearConfirmationDialog) {
        AlertDialog(
            onDismissRequest = { state = state.copy(showClearConfirmationDialog = false) },
            text = { Text(stringResource(R.string.break_in_attempt_clear_confirm)) },
            confirmButton = {
                TextButton(onClick = {
                    state = state.copy(showClearConfirmationDialog = false)
                    scope.launch {
                        // Launched in rememberCoroutineScope, so it is cancelled if the screen
                        // leaves composition before the clear or reload finishes.
                        withContext(Dispatchers.IO) { attempts.clear(context) }
                        load()
                    }
                }) { Text(stringResource(R.string.confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { state = state.copy(showClearConfirmationDialog = false) }) {
                    Text(stringResource(R.string.cancel))
                }
            },
        )
    }
}

/**
 * Top-level so code outside this screen can read the setting; false until the switch has stored a
 * value.
 */
fun isBreakInAlertEnabled(): Boolean = PreferenceStore.getInstance().getBoolean(KEY_BREAK_IN_ALERT, false)

/**
 * Medium date, then time in the device's 12- or 24-hour setting, joined by a space; time is
 * milliseconds since the epoch.
 */
internal fun formatTime(context: Context, time: Long): String =
    DateFormat.getMediumDateFormat(context).format(time) + " " + DateFormat.getTimeFormat(context).format(time)
