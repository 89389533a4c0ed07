/*
 * Composes a centered about page: the app logo, the app name, a formatted version line and a text
 * button that opens VaultApi's privacy policy address through SneakerUtils. The version text is
 * built once in onCreate. The name is read during composition.
 */
package com.callalin.activities.setting

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.api.VaultApi
import app.helper.SneakerUtils
import app.helper.ThemeHelper
import com.zenvaro.terence.sneaker.R

/** About the app: its name and version, and the privacy policy. Opened from the settings' version row. */
class AboutAppActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The version name fills now_version's format placeholder once, before composition, so
        // recomposition reuses the finished string.
        val version = getString(R.string.now_version, SneakerUtils.getAppVersionName(this))
        setContent {
            MaterialTheme(colorScheme = if (ThemeHelper.isDarkTheme()) darkColorScheme() else lightColorScheme()) {
                Surface(Modifier.fillMaxSize()) {
                    // spacedBy keeps the items 12dp apart, and its CenterVertically part places
                    // the group when the column has spare height.
                    Column(
                        Modifier.padding(32.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The logo is decorative, so contentDescription is null and screen readers
                        // skip it.
                        Image(painterResource(R.drawable.ic_app_logo), contentDescription = null, Modifier.size(96.dp))
                        Text(SneakerUtils.getAppName(this@AboutAppActivity), style = MaterialTheme.typography.headlineSmall)
                        Text(version)
                        // The policy address comes from VaultApi.privacyPolicyUrl and is handed to
                        // SneakerUtils.openWebPage with this activity as the context.
                        TextButton(onClick = { SneakerUtils.openWebPage(this@AboutAppActivity, VaultApi.privacyPolicyUrl) }) {
                            Text(stringResource(R.string.privacy_policy))
                        }
                    }
                }
            }
        }
    }
}
