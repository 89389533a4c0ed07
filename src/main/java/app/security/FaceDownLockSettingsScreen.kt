/*
 * Renders the face-down lock settings from the view model's uiState: a switch that turns the
 * feature on or off and, below it, one selectable row per app in state.apps. The switch passes the
 * context and new value to toggleFaceDownLock, and a row tap passes its app to selectApp. The
 * screen keeps no state of its own and only redraws what uiState emits. App rows are enabled only
 * while isEnabled is true, and the switch only while isLoading is false.
 */
package app.security

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.callalin.presentation.viewmodels.FaceDownLockSettingsViewModel
import com.zenvaro.terence.sneaker.R
import model.FaceDownApp
import org.koin.androidx.compose.koinViewModel

/** Route `face_down_settings`: face-down lock on or off, and the app shown when the phone is turned face down. */
@Composable
fun FaceDownLockSettingsScreen(navController: NavController, viewModel: FaceDownLockSettingsViewModel = koinViewModel()) {
    val context = LocalContext.current
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and picks
    // up the latest value when it returns.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    Column(Modifier.fillMaxSize()) {
        BackTitle(navController, R.string.face_down_lock_title)
        ListItem(
            headlineContent = { Text(stringResource(R.string.face_down_lock_title)) },
            supportingContent = { Text(stringResource(R.string.face_down_lock_desc)) },
            trailingContent = {
                Switch(
                    checked = state.isEnabled,
                    onCheckedChange = { viewModel.toggleFaceDownLock(context, it) },
                    enabled = !state.isLoading,
                    modifier = Modifier.testTag("face_down_switch"),
                )
            },
        )
        Text(
            stringResource(R.string.face_down_lock_app),
            Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            style = MaterialTheme.typography.titleSmall,
        )
        // The RadioButton gets a null onClick, so the whole row, through selectable, is the single
        // tap target. A row is marked when selectedApp equals its app; if selectedApp is not among
        // apps, no row is marked.
        state.apps.forEach { app ->
            ListItem(
                headlineContent = { Text(stringResource(app.labelRes())) },
                leadingContent = { RadioButton(selected = state.selectedApp == app, onClick = null, enabled = state.isEnabled) },
                modifier = Modifier.selectable(
                    selected = state.selectedApp == app,
                    enabled = state.isEnabled,
                    onClick = { viewModel.selectApp(app) },
                ),
            )
        }
    }
}

/**
 * The when has no else branch, so adding a FaceDownApp constant fails to compile until it is given
 * a label here.
 */
private fun FaceDownApp.labelRes(): Int = when (this) {
    FaceDownApp.NONE -> R.string.face_down_app_none
    FaceDownApp.BROWSER -> R.string.face_down_app_browser
    FaceDownApp.CONTACTS -> R.string.face_down_app_contacts
    FaceDownApp.MAIL -> R.string.face_down_app_mail
    FaceDownApp.SETTINGS -> R.string.face_down_app_settings
}
