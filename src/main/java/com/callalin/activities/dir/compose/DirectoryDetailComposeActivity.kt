package com.callalin.activities.dir.compose

import android.os.Bundle
import androidx.activity.compose.setContent
import app.directory.ui.DirectoryDetailScreen
import com.callalin.activities.base.BaseComposeActivity
import com.callalin.presentation.viewmodels.DirectoryDetailViewModel
import com.callalin.provider.domain.DirectoryInfo
import org.koin.androidx.viewmodel.ext.android.viewModel
import theme.AppSurface

/**
 * The album detail's host, started by the album home with dir_info (the album), dir_pos (its place
 * in the list) and dir_cover_id (the default cover drawn for an album without a cover of its own).
 */
class DirectoryDetailComposeActivity : BaseComposeActivity() {
    private val viewModel: DirectoryDetailViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        val directory = intent.getSerializableExtra("dir_info") as? DirectoryInfo
        if (directory == null) {
            finish()
            return
        }
        val coverId = intent.getIntExtra("dir_cover_id", 0)
        if (directory.coverUrl.isNullOrEmpty() && coverId != 0) {
            directory.coverUrl = "android.resource://$packageName/$coverId"
        }
        setContent {
            AppSurface {
                DirectoryDetailScreen(directory, onBackClick = { finish() }, viewModel = viewModel)
            }
        }
    }
}
