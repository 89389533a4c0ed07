package com.callalin.activities.base

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/** Shows a screen that is its title and, where it has one, a line telling what to do. */
fun ComponentActivity.setPlainContent(titleRes: Int, textRes: Int = 0) {
    setContent {
        MaterialTheme {
            Surface(Modifier.fillMaxSize()) {
                Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    Text(stringResource(titleRes), style = MaterialTheme.typography.headlineSmall)
                    if (textRes != 0) Text(stringResource(textRes))
                }
            }
        }
    }
}
