/*
 * Composables for the album list: an action sheet for one album, a sort sheet, a storage-access
 * dialog and a floating add button with a menu. They keep no data of their own beyond the add
 * menu's open flag, and every choice goes back through callbacks, so the caller decides what to
 * show, store or launch. The action sheet builds its launch intents itself from the album's id and
 * name, and it runs the premium check before the password screen. Its rows call onClose first, so
 * the sheet is gone before the next screen or dialog opens.
 */
package album.ui

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.helper.AnalyticsUtil
import app.helper.PremiumHelper
import app.ui.singletons.ComposableSingletons
import com.callalin.activities.dir.compose.ComposeCustomDirPickerActivity
import com.callalin.activities.media.AlbumCoverSelectionActivity
import com.callalin.lock.dir.DirectoryLockSetActivity
import com.callalin.provider.domain.DirectoryInfo
import com.zenvaro.terence.sneaker.R

/**
 * What can be done with one album. The sheet builds the intents itself: the password screen
 * (lock_directory_id/name), the album picker (exclude_dir_id) and the cover picker (dir_id).
 * Setting a password is a premium feature.
 */
@Composable
fun AlbumOperationSheetContent(
    directory: DirectoryInfo,
    onSetPassword: (Intent) -> Unit,
    onClearPassword: () -> Unit,
    onRename: () -> Unit,
    onMoveAlbum: (Intent) -> Unit,
    onSetCover: (Intent) -> Unit,
    onDelete: () -> Unit,
    onClose: () -> Unit,
) {
    // Serves as the package context of every intent, and as the host of the premium hint when it
    // is an Activity.
    val context = LocalContext.current
    Column(Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
        Text(directory.directoryName, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(16.dp))
        // The sheet closes before the premium check, so a user without access sees the hint on its
        // own, not on top of the sheet.
        SheetItem(R.string.album_set_password) {
            onClose()
            // The premium check runs only when the context is an Activity; with any other context
            // the password intent is sent straight to onSetPassword.
            val activity = context as? Activity
            // Without premium access the click only logs an analytics event and shows the hint,
            // and onSetPassword is not called.
            if (activity != null && !PremiumHelper.hasPremiumAccess(activity)) {
                AnalyticsUtil.onEvent("prepage_from_dir_lock", activity)
                PremiumHelper.showPremiumHint(activity)
            } else {
                onSetPassword(
                    Intent(context, DirectoryLockSetActivity::class.java)
                        .putExtra("lock_directory_id", directory.dirId)
                        .putExtra("lock_directory_name", directory.directoryName)
                )
            }
        }
        // The clear option is offered only for an album that already has a password, so
        // onClearPassword is reached only in that case.
        if (directory.isLocked) {
            SheetItem(R.string.album_clear_password) { onClose(); onClearPassword() }
        }
        SheetItem(R.string.album_rename) { onClose(); onRename() }
        SheetItem(R.string.album_move) {
            onClose()
            // The album's own id goes in as exclude_dir_id so the picker can leave the source
            // album out of the targets.
            onMoveAlbum(Intent(context, ComposeCustomDirPickerActivity::class.java).putExtra("exclude_dir_id", directory.dirId))
        }
        SheetItem(R.string.album_set_cover) {
            onClose()
            // The cover picker receives only the album id under dir_id, and the caller decides how
            // the intent is launched.
            onSetCover(Intent(context, AlbumCoverSelectionActivity::class.java).putExtra("dir_id", directory.dirId))
        }
        SheetItem(R.string.album_delete) { onClose(); onDelete() }
    }
}

/**
 * One tappable row of the action sheet: a string-resource title and a click action, with no icon.
 */
@Composable
private fun SheetItem(title: Int, onClick: () -> Unit) {
    ListItem(headlineContent = { Text(stringResource(title)) }, modifier = Modifier.clickable(onClick = onClick))
}

/** The sort modes of the album list; the current one is ticked. */
@Composable
fun SortSheetContent(sortMode: Int, onSelect: (Int) -> Unit) {
    // Pairs of sort mode id and label, in display order; the ids go to onSelect unchanged, so they
    // must match the values the caller stores as its sort mode.
    val modes = listOf(
        0 to R.string.sort_name_asc, 1 to R.string.sort_name_desc, 2 to R.string.sort_created_asc,
        3 to R.string.sort_created_desc, 6 to R.string.sort_count_asc, 7 to R.string.sort_count_desc,
    )
    Column(Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
        // A row gets the check mark when its id equals sortMode; for a sortMode that is not in the
        // list, for example 4, no row is ticked.
        modes.forEach { (mode, title) ->
            ListItem(
                headlineContent = { Text(stringResource(title)) },
                trailingContent = { if (mode == sortMode) Icon(Icons.Filled.Check, contentDescription = null) },
                modifier = Modifier.clickable { onSelect(mode) },
            )
        }
    }
}

/** Explains why storage access is needed before the albums can be used. */
@Composable
fun FirstLaunchSettingsDialog(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // Tapping outside the dialog and pressing Cancel both call onDismiss; only the confirm button
    // calls onConfirm.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.first_launch_settings_title)) },
        text = { Text(stringResource(R.string.first_launch_settings_message)) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(stringResource(R.string.confirm)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}

/**
 * Adds to the vault: a new album, media picked from the device, or taken with the camera into
 * "Camera".
 */
@Composable
fun AddMediaButton(onCreateAlbum: () -> Unit, onAddMedia: () -> Unit, onTakePhoto: () -> Unit, onRecordVideo: () -> Unit) {
    // Open state of the add menu; it starts closed, and remember keeps it across recompositions.
    var expanded by remember { mutableStateOf(false) }
    // The outer Box fills the screen so the button can sit in the bottom-end corner with a 16 dp
    // margin.
    Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.BottomEnd) {
        // The inner Box wraps only the button, so the dropdown opens anchored to the button rather
        // than to the whole screen.
        Box {
            ExtendedFloatingActionButton(onClick = { expanded = true }, content = ComposableSingletons.addButtonContent)
            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                // Each item closes the menu before it runs its callback, so the menu is not left
                // open behind a screen or dialog the callback opens.
                DropdownMenuItem(text = { Text(stringResource(R.string.create_album)) }, onClick = { expanded = false; onCreateAlbum() })
                DropdownMenuItem(text = { Text(stringResource(R.string.add_media)) }, onClick = { expanded = false; onAddMedia() })
                DropdownMenuItem(text = { Text(stringResource(R.string.take_photo)) }, onClick = { expanded = false; onTakePhoto() })
                DropdownMenuItem(text = { Text(stringResource(R.string.record_video)) }, onClick = { expanded = false; onRecordVideo() })
            }
        }
    }
}
