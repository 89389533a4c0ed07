/*
 * Shows a digits-only PIN field and hands each submitted PIN to PinUnlockViewModel.verifyPin, then
 * reacts only to what the view model reports back. Its pinStateFlow drives the button and the
 * unlock: once the state becomes PinState.Unlocked, the activity sets the vault mode from isDecoy,
 * returns RESULT_OK and finishes. Its events flow carries error text, which is shown and clears
 * the typed PIN.
 */
package com.callalin.lock.app

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.callalin.presentation.viewmodels.PinState
import com.callalin.presentation.viewmodels.PinUnlockViewModel
import com.zenvaro.terence.sneaker.R
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The lock screen that AppLockManager.launchLockScreen starts: the PIN, then the decoy PIN, opens
 * the vault (RESULT_OK); a wrong PIN stays here and is recorded as a break-in attempt.
 */
class LockScreenActivity : AppCompatActivity() {
    /**
     * Resolved by Koin through viewModel(), so the same instance outlives a rotation while
     * PinScreen is rebuilt.
     */
    private val viewModel: PinUnlockViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                Surface(Modifier.fillMaxSize()) {
                    PinScreen(viewModel) { decoy ->
                        AppLockManager.enterMode(decoy)
                        setResult(RESULT_OK)
                        finish()
                    }
                }
            }
        }
    }
}

@Composable
private fun PinScreen(viewModel: PinUnlockViewModel, onUnlocked: (Boolean) -> Unit) {
    val state by viewModel.pinStateFlow.collectAsStateWithLifecycle()
    // pin and error use plain remember rather than the view model, so both reset if the activity
    // is recreated.
    var pin by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    // Keyed on Unit, this collector starts once and runs while PinScreen is shown; each event
    // replaces the error text and empties the field for the next attempt.
    LaunchedEffect(Unit) { viewModel.events.collect { error = it; pin = "" } }
    // Reruns only when state changes; only Unlocked calls onUnlocked, passing whether the decoy
    // PIN matched.
    LaunchedEffect(state) { (state as? PinState.Unlocked)?.let { onUnlocked(it.isDecoy) } }
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.lock_enter_pin), style = MaterialTheme.typography.headlineSmall)
        // Non-digits are dropped whether typed or pasted, so "12a3" becomes "123".
        OutlinedTextField(
            value = pin,
            onValueChange = { pin = it.filter(Char::isDigit) },
            modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp).testTag("pin"),
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        )
        // The error stays visible while the user retypes, until the next event replaces it.
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // Disabled while the field is empty or a check is running, so one PIN is not verified
        // twice.
        Button(
            onClick = { viewModel.verifyPin(pin) },
            enabled = pin.isNotEmpty() && state != PinState.Verifying,
            modifier = Modifier.padding(top = 16.dp),
        ) { Text(stringResource(R.string.lock_unlock)) }
    }
}
