package com.callalin.activities.dir.compose

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.callalin.activities.base.BaseComposeActivity
import com.callalin.provider.domain.DirectoryInfo
import theme.AppSurface

/**
 * The album detail's host, started by the album home with dir_info, dir_pos and dir_cover_id. For
 * now it shows the album's name; DirectoryDetailScreen joins it with the album-detail work.
 */
class DirectoryDetailComposeActivity : BaseComposeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        val directory = intent.getSerializableExtra("dir_info") as? DirectoryInfo
        setContent {
            AppSurface {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(directory?.directoryName.orEmpty(), style = MaterialTheme.typography.titleLarge)
                }
            }
        }
    }
}
