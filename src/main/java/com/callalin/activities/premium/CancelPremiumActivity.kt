/*
 * Renders a static, themed page: a heading, a hint on how to cancel, and one button that only
 * closes the page. It makes no calls and sets no result.
 */
package com.callalin.activities.premium

import android.os.Bundle
import androidx.activity.compose.setContent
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.helper.ThemeHelper
import com.zenvaro.terence.sneaker.R

/**
 * Opened from the expiry dialogs' cancel button: tells how a subscription is cancelled (where it
 * was paid); the app itself holds no subscription to end.
 */
class CancelPremiumActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // As on the other premium screens, ThemeHelper.isDarkTheme decides between the dark
            // and light Material schemes.
            MaterialTheme(colorScheme = if (ThemeHelper.isDarkTheme()) darkColorScheme() else lightColorScheme()) {
                Surface(Modifier.fillMaxSize()) {
                    Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                        Text(stringResource(R.string.cancel_premium), style = MaterialTheme.typography.headlineMedium)
                        Text(stringResource(R.string.cancel_premium_hint), style = MaterialTheme.typography.bodyLarge)
                        // The button only finishes. Nothing changes on the server or in local
                        // state, and the caller sees the default canceled result.
                        Button(onClick = { finish() }) { Text(stringResource(R.string.get_it)) }
                    }
                }
            }
        }
    }
}
