/*
 * Lets the user pick a backup file, hands its Uri to RestoreByUriWorker, and shows the worker's
 * progress as one line of status text. The picker result takes a persistable read grant and then
 * starts the worker. A LocalBroadcastManager receiver, registered in onCreate and removed in
 * onDestroy, turns each broadcast into the status state that the Compose column reads.
 */
package com.callalin.activities.backup

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.helper.ThemeHelper
import com.callalin.service.RestoreByUriWorker
import com.zenvaro.terence.sneaker.R

/**
 * Backup and restore, opened from the functions tab: the user picks a backup file and
 * RestoreByUriWorker restores it; the worker's start, completion and error broadcasts show here.
 */
class BackupAndRestoreActivity : AppCompatActivity() {
    /**
     * Compose state: a write from the receiver recomposes the screen, and the empty string hides
     * the status Text.
     */
    private val status = mutableStateOf("")

    /**
     * The Uri is null when the user cancels the picker, and then no restore starts.
     */
    private val pickBackup = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri != null) {
            // The restore runs after this screen may be gone, so it keeps the read grant.
            runCatching { contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
            RestoreByUriWorker.startRestore(this, uri.toString(), false)
        }
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // ACTION_ERROR takes the else branch; an error with no "error_msg" extra keeps the
            // previous status.
            status.value = when (intent.action) {
                ACTION_START -> getString(R.string.restore_start)
                // With no "progress" extra, the completion text shows "0".
                ACTION_COMPLETE -> getString(R.string.restore_complete, intent.getStringExtra("progress") ?: "0")
                else -> intent.getStringExtra("error_msg") ?: status.value
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only these three actions reach onReceive, so any action added to the when must also be
        // added here.
        val filter = IntentFilter().apply {
            addAction(ACTION_START)
            addAction(ACTION_COMPLETE)
            addAction(ACTION_ERROR)
        }
        // Broadcasts update status for as long as the activity exists, in the background too.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)
        setContent {
            MaterialTheme(colorScheme = if (ThemeHelper.isDarkTheme()) darkColorScheme() else lightColorScheme()) {
                Surface(Modifier.fillMaxSize()) {
                    Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                        Text(stringResource(R.string.backup_and_restore), style = MaterialTheme.typography.titleLarge)
                        Text(stringResource(R.string.restore_hint))
                        // Both MIME types are offered, since a picker may report a backup ZIP as
                        // either one.
                        Button(onClick = { pickBackup.launch(arrayOf("application/zip", "application/octet-stream")) }) {
                            Text(stringResource(R.string.restore_pick_file))
                        }
                        if (status.value.isNotEmpty()) Text(status.value)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so the receiver stops
        // writing status once the activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }

    companion object {
        private const val ACTION_START = "com.callalin_gif.secret_gallery.RESTORE_START"
        private const val ACTION_COMPLETE = "com.callalin_gif.secret_gallery.RESTORE_COMPLETE"
        private const val ACTION_ERROR = "com.callalin_gif.secret_gallery.COMMON_ERROR"
    }
}
