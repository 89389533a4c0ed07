package com.callalin.activities.lock

import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.callalin.lock.app.AppLockManager
import com.zenvaro.terence.sneaker.R

/** Sets, changes and clears the app-lock PIN and the decoy PIN that AppLockManager checks. */
class LockSettingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                Surface(Modifier.fillMaxSize()) {
                    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(24.dp)) {
                        PinSetting("app_pin", R.string.lock_setting_pin, AppLockManager::setPin)
                        PinSetting("decoy_pin", R.string.lock_setting_decoy_pin, AppLockManager::setDecoyPin)
                    }
                }
            }
        }
    }

    @Composable
    private fun PinSetting(tag: String, label: Int, save: (String?) -> Unit) {
        var pin by remember { mutableStateOf("") }
        Column {
            OutlinedTextField(
                value = pin,
                onValueChange = { pin = it.filter(Char::isDigit) },
                label = { Text(stringResource(label)) },
                modifier = Modifier.fillMaxWidth().testTag(tag),
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.padding(top = 8.dp)) {
                Button(onClick = { save(pin); pin = ""; saved() }, enabled = pin.isNotEmpty()) {
                    Text(stringResource(R.string.lock_setting_save))
                }
                OutlinedButton(onClick = { save(null); pin = ""; saved() }) {
                    Text(stringResource(R.string.lock_setting_clear))
                }
            }
        }
    }

    private fun saved() = Toast.makeText(this, R.string.lock_setting_saved, Toast.LENGTH_SHORT).show()
}
