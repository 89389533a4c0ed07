package com.callalin.activities.lan

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.callalin.presentation.viewmodels.LanBrowseViewModel
import com.zenvaro.terence.sneaker.R

/**
 * Browse on computer: starts and stops LanBrowseService through LanBrowseViewModel and shows the
 * address to open in a browser, or why there is none.
 */
class LanBrowseActivity : AppCompatActivity() {
    private val viewModel: LanBrowseViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val state by viewModel.state.collectAsStateWithLifecycle()
            MaterialTheme {
                Surface(Modifier.fillMaxSize()) {
                    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                        Text(stringResource(R.string.lan_browse_title), style = MaterialTheme.typography.headlineSmall)
                        Text(stringResource(R.string.lan_browse_hint))
                        when {
                            state.running -> {
                                if (state.url.isNotEmpty()) {
                                    Text(state.url, style = MaterialTheme.typography.titleLarge, modifier = Modifier.testTag("lan_url"))
                                }
                                OutlinedButton(onClick = viewModel::stop) { Text(stringResource(R.string.lan_browse_stop)) }
                            }
                            state.starting -> Text(stringResource(R.string.lan_browse_starting))
                            else -> {
                                Text(stringResource(R.string.lan_browse_stopped))
                                Button(onClick = viewModel::start) { Text(stringResource(R.string.lan_browse_start)) }
                            }
                        }
                        if (state.message.isNotEmpty()) {
                            Text(state.message, color = MaterialTheme.colorScheme.error)
                        }
                    }
                }
            }
        }
    }
}
