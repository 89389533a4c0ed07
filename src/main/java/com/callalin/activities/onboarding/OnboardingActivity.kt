/*
 * Shows a one-screen first-run page whose start button stays disabled until the agreement box is
 * ticked. Pressing start runs the app's one-time setup and marks onboarding done through
 * OnboardingManager. It then replaces this screen with NewHomeActivity, so Back from the home does
 * not return here.
 */
package com.callalin.activities.onboarding

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.helper.OnboardingManager
import app.helper.SneakerUtils
import com.callalin.activities.sneaker.NewHomeActivity
import com.zenvaro.terence.sneaker.R

/** First start: what the vault does and the agreement; accepting records both and opens the home. */
class OnboardingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                Surface(Modifier.fillMaxSize()) {
                    // The agreement is kept with remember, not rememberSaveable, so recreating the
                    // activity, for example on rotation, starts with the box unticked again.
                    var agreed by remember { mutableStateOf(false) }
                    Column(
                        Modifier.fillMaxSize().padding(32.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(stringResource(R.string.onboarding_title), style = MaterialTheme.typography.headlineMedium)
                        Text(stringResource(R.string.onboarding_message), Modifier.padding(vertical = 24.dp))
                        // The whole row is toggleable, so tapping the label flips the box too. The
                        // Checkbox gets a null callback so that each tap is handled once, by the
                        // row.
                        Row(
                            Modifier.toggleable(value = agreed, onValueChange = { agreed = it }),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Checkbox(checked = agreed, onCheckedChange = null)
                            Text(stringResource(R.string.onboarding_agree))
                        }
                        // The button stays disabled while agreed is false, so finishOnboarding can
                        // only run after consent.
                        Button(onClick = ::finishOnboarding, enabled = agreed, modifier = Modifier.padding(top = 16.dp)) {
                            Text(stringResource(R.string.onboarding_start))
                        }
                    }
                }
            }
        }
    }

    /**
     * Setup and the completion mark run before the home starts, so NewHomeActivity opens with
     * onboarding already recorded. Calling finish removes this page from the back stack.
     */
    private fun finishOnboarding() {
        SneakerUtils.initAppOnce(this)
        OnboardingManager.markOnboardingCompleted()
        startActivity(Intent(this, NewHomeActivity::class.java))
        finish()
    }
}
