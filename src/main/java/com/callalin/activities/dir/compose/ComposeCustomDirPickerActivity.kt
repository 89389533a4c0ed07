package com.callalin.activities.dir.compose

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.CreateNewFolder
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.callalin.activities.base.BaseComposeActivity
import com.callalin.presentation.viewmodels.DirectoryPickerViewModel
import com.callalin.provider.domain.DirectoryInfo
import com.zenvaro.terence.sneaker.R
import components.CreateAlbumDialog
import org.koin.androidx.viewmodel.ext.android.viewModel
import theme.AppSurface

/**
 * Picks the album to move into: the albums of the current mode, level by level, leaving out
 * exclude_dir_id (the album being moved, and so everything under it). The choice goes back as
 * dir_id and dir_name.
 */
class ComposeCustomDirPickerActivity : BaseComposeActivity() {
    private val viewModel: DirectoryPickerViewModel by viewModel()

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.setExcludeDirId(intent.getStringExtra("exclude_dir_id"))
        viewModel.loadRootDirectories(this)
        setContent {
            AppSurface {
                val state by viewModel.uiState.collectAsState()
                var showCreate by remember { mutableStateOf(false) }
                val inSubAlbum = state.path.isNotEmpty()
                BackHandler(enabled = inSubAlbum) { viewModel.loadRootDirectories(this) }
                Scaffold(topBar = {
                    TopAppBar(
                        title = { Text(state.path.lastOrNull()?.directoryName ?: stringResource(R.string.dir_detail_choose_album)) },
                        navigationIcon = {
                            IconButton(onClick = { if (inSubAlbum) viewModel.loadRootDirectories(this) else finish() }) {
                                Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.dir_detail_back))
                            }
                        },
                        actions = {
                            IconButton(onClick = { showCreate = true }) {
                                Icon(Icons.Filled.CreateNewFolder, stringResource(R.string.dir_detail_new_sub_album))
                            }
                        },
                    )
                }) { padding ->
                    LazyColumn(Modifier.padding(padding).fillMaxSize()) {
                        if (state.directories.isEmpty() && !state.isRefreshing) {
                            item { Text(stringResource(R.string.dir_detail_picker_empty), Modifier.padding(16.dp)) }
                        }
                        items(state.directories, key = { it.dirId }) { album ->
                            Row(
                                Modifier.fillMaxWidth().clickable { choose(album) }.padding(start = 16.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(album.directoryName, Modifier.weight(1f).padding(vertical = 16.dp))
                                if (album.hasSubdirectories) {
                                    IconButton(onClick = { viewModel.openDirectory(this@ComposeCustomDirPickerActivity, album) }) {
                                        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, album.directoryName)
                                    }
                                }
                            }
                            HorizontalDivider()
                        }
                    }
                }
                if (showCreate) {
                    CreateAlbumDialog({ showCreate = false }) { name ->
                        viewModel.createDirectory(this, name)
                        showCreate = false
                    }
                }
            }
        }
    }

    private fun choose(album: DirectoryInfo) {
        setResult(RESULT_OK, Intent().putExtra("dir_id", album.dirId).putExtra("dir_name", album.directoryName))
        finish()
    }
}
