/*
 * Runs a screen where the user picks media from a grid and hands the picks back to the calling
 * activity. Loading waits for media read permission: onCreate registers the permission launcher,
 * then either loads media straight away or asks FeatureFlagHelper to request access, and the
 * system's answer is handled in onPermissionsResult. onResume loads again when the state says the
 * screen is waiting on the settings page and permission is now held. Grid events go to
 * MediaSelectionViewModel. A confirmed selection is put in MediaListStore, and only its session id
 * goes back in the result Intent.
 */
package com.callalin.activities.media

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.callalin.activities.base.BaseComposeActivity
import com.callalin.presentation.viewmodels.MediaSelectionViewModel
import app.helper.FeatureFlagHelper
import app.helper.MediaListStore
import org.koin.androidx.viewmodel.ext.android.viewModel
import screens.MediaGrid
import theme.AppSurface

class MediaSelectionActivity : BaseComposeActivity() {

    /**
     * Assigned in registerPermissionLauncher, which onCreate calls before anything can launch it.
     * requestMediaPermissions must never run before that call, or reading this field throws.
     */
    private lateinit var requestPermissionLauncher: ActivityResultLauncher<Array<String>>
    private val viewModel: MediaSelectionViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerPermissionLauncher()
        checkPermissionAndLoad()

        setContent {
            AppSurface {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // The grid recomposes each time the view model's state flow emits a new value.
                    val state by viewModel.state.collectAsState()

                    MediaGrid(
                        state = state,
                        onFileClicked = { file ->
                            viewModel.onFileClicked(file)
                        },
                        onClearSelection = {
                            viewModel.clearSelection()
                        },
                        onSelectAll = {
                            viewModel.selectAll()
                        },
                        onDeselectAll = {
                            viewModel.deselectAll()
                        },
                        onFilterChanged = { filter ->
                            viewModel.setFilter(filter)
                        },
                        onSettingsRequested = {
                            launchSettings()
                        },
                        onConfirmSelection = {
                            val selected = viewModel.getSelectedMedia()
                            if (selected.isNotEmpty()) {
                                // The caller receives only this session id and must look up the
                                // media list in MediaListStore with it.
                                val sessionId = MediaListStore.storeMediaList(selected)
                                val result = android.content.Intent().apply {
                                    putExtra("selected_media_session_id", sessionId)
                                }
                                this@MediaSelectionActivity.setResult(RESULT_OK, result)
                            }
                            else {
                                // Confirming with nothing selected reports a cancel. Both branches
                                // then finish the activity.
                                this@MediaSelectionActivity.setResult(RESULT_CANCELED)
                            }
                            finish()
                        },
                        onCancel = {
                            finish()
                        },
                        onOpenSettings = {
                            startAppDetailsSettings()
                        },
                        onFolderSelected = { folder ->
                            viewModel.selectFolder(folder)
                        },
                        onRefresh = {
                            viewModel.refresh()
                        },
                        onReload = {
                            viewModel.reload()
                        },
                        onUriPicked = { uri ->
                            viewModel.onUriPicked(uri)
                        },
                        onSelectionChanged = { files, selectionMap ->
                            viewModel.onSelectionChanged(files, selectionMap)
                        }
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reads a snapshot of the current state without collecting the flow.
        val state = viewModel.state.value
        // Both conditions must hold. Returning from settings without granting access leaves the
        // state as it is, so nothing loads.
        if (state.isWaitingForSettings && hasMediaPermission()) {
            viewModel.updatePermissionState(false)
            viewModel.loadMedia(this)
        }
    }

    private fun hasMediaPermission(): Boolean {
        return FeatureFlagHelper.hasMediaPermission(this)
    }

    private fun checkPermissionAndLoad() {
        if (hasMediaPermission()) {
            viewModel.updatePermissionState(false)
            viewModel.loadMedia(this)
        } else {
            requestMediaPermissions()
        }
    }

    private fun registerPermissionLauncher() {
        requestPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            onPermissionsResult(permissions)
        }
    }

    private fun onPermissionsResult(permissions: Map<String, Boolean>) {
        // A single false denies the whole request. For example, images true and videos false gives
        // denied = true.
        val denied = permissions.values.any { !it }
        // An empty map is not treated as denied, so it falls through to the loading branch.
        if (permissions.isNotEmpty() && denied) {
            viewModel.updatePermissionState(true)
        } else {
            // Proceed to load media when permission granted
            viewModel.updatePermissionState(false)
            viewModel.loadMedia(this)
        }
    }

    /**
     * Both the settings-request callback and the open-settings callback end up on the same app
     * details page.
     */
    private fun launchSettings() {
        startAppDetailsSettings()
    }

    private fun startAppDetailsSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // The "package" scheme with this app's package name points the settings screen at this
            // app's own details page.
            data = Uri.fromParts("package", packageName, null)
        }
        startActivity(intent)
    }

    private fun requestMediaPermissions() {
        val feature = FeatureFlagHelper.Feature.MEDIA
        
        FeatureFlagHelper.requestWithRationale(
            context = this,
            feature = feature,
            onGranted = {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    // The list is mutable so the permission for user-selected media can be added
                    // on newer releases.
                    val permissions = mutableListOf(
                        android.Manifest.permission.READ_MEDIA_IMAGES,
                        android.Manifest.permission.READ_MEDIA_VIDEO
                    )
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        // From Android 14 on, this permission is included so that partial,
                        // user-chosen photo access can be granted.
                        permissions.add(android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                    }
                    requestPermissionLauncher.launch(permissions.toTypedArray())
                } else {
                    // Below Android 13 there are no per-media-type permissions, so the request
                    // falls back to the single storage read permission.
                    requestPermissionLauncher.launch(arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE))
                }
            },
            onDenied = {
                viewModel.updatePermissionState(true)
            }
        )
    }
}
