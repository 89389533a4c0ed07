/*
 * Loads an album's files once from FileDbHelper, using the dir_id extra, and shows them as a
 * three-column grid of square thumbnails. Tapping a tile returns that file as the activity's
 * result and closes the screen. Backing out sets nothing, so the caller gets the default canceled
 * result.
 */
package com.callalin.activities.media

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.directory.FileDbHelper
import com.callalin.activities.base.BaseComposeActivity
import com.zenvaro.terence.sneaker.R
import components.CoverImage
import theme.AppSurface

/**
 * Picks an album's cover among its files (extra dir_id); the choice goes back under
 * selected_paths as a one-item ArrayList of HiddenFileInfo.
 */
class AlbumCoverSelectionActivity : BaseComposeActivity() {
    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The query runs once in onCreate, before composition, so the grid shows what the database
        // held at that moment. A missing dir_id becomes an empty string, which is still passed to
        // the query.
        val files = FileDbHelper.getInstance().queryFilesInDir(contentResolver, intent.getStringExtra("dir_id").orEmpty())
        setContent {
            AppSurface {
                Scaffold(topBar = { TopAppBar(title = { Text(stringResource(R.string.dir_detail_choose_cover)) }) }) { padding ->
                    LazyVerticalGrid(GridCells.Fixed(3), Modifier.padding(padding).fillMaxSize()) {
                        // Keys use fileId, then path, then an empty string, so each tile keeps its
                        // identity across recomposition.
                        items(files, key = { it.fileId ?: it.path ?: "" }) { file ->
                            CoverImage(
                                Modifier.testTag("cover:" + file.fileName).padding(2.dp).aspectRatio(1f).clickable {
                                    // The ArrayList goes in through the Serializable overload of
                                    // putExtra, holding the tapped file as its only element.
                                    setResult(RESULT_OK, Intent().putExtra("selected_paths", arrayListOf(file)))
                                    // Finishing right after setResult hands RESULT_OK and the
                                    // chosen file back to the caller in one tap.
                                    finish()
                                },
                                this@AlbumCoverSelectionActivity,
                                file.safeThumbUrl,
                            )
                        }
                    }
                }
            }
        }
    }
}
