package com.callalin.activities.dir.compose

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.directory.DirectoryRepository2
import com.callalin.activities.base.BaseComposeActivity
import com.zenvaro.terence.sneaker.R
import theme.AppSurface

/**
 * Picks an album: the root albums of the current mode, leaving out exclude_dir_id; the choice goes
 * back as dir_id and dir_name.
 */
class ComposeCustomDirPickerActivity : BaseComposeActivity() {
    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val excluded = intent.getStringExtra("exclude_dir_id")
        val albums = DirectoryRepository2.getInstance().queryRootFolders(contentResolver).filter { it.dirId != excluded }
        setContent {
            AppSurface {
                Scaffold(topBar = { TopAppBar(title = { Text(stringResource(R.string.choose_album)) }) }) { padding ->
                    LazyColumn(Modifier.padding(padding).fillMaxSize()) {
                        items(albums, key = { it.dirId }) { album ->
                            Text(
                                album.directoryName,
                                Modifier.clickable {
                                    setResult(RESULT_OK, Intent().putExtra("dir_id", album.dirId).putExtra("dir_name", album.directoryName))
                                    finish()
                                }.padding(16.dp),
                            )
                            HorizontalDivider()
                        }
                    }
                }
            }
        }
    }
}
