/*
 * Two server calls drive the screen: one asks for a deletion code and the other sends the typed
 * code. Both go through the private call helper, which applies ApiClient's scheduler transformer
 * and splits replies into success, refusal and error. Only a successful confirm logs the user out,
 * shows a toast and finishes with RESULT_OK. Every other outcome shows a toast and leaves the
 * screen open. The account shown is read once in onCreate.
 */
package com.callalin.activities.user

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
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.api.ApiClient
import app.helper.SneakerUtils
import app.helper.ThemeHelper
import app.helper.UserHelper
import com.callalin.entity.request.ApiRequest
import com.callalin.entity.request.UserDeleteRequest
import com.callalin.entity.response.ApiResponse
import com.zenvaro.terence.sneaker.R
import io.reactivex.Observable

/**
 * Deletes the signed-in account: the server sends a code to the account, the user enters it, and
 * once the server confirms, the user is logged out here and RESULT_OK goes back to the settings.
 */
class UserDeleteActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read once before composition, so the text does not change while the screen is open.
        val account = UserHelper.getAccount(this)
        setContent {
            MaterialTheme(colorScheme = if (ThemeHelper.isDarkTheme()) darkColorScheme() else lightColorScheme()) {
                Surface(Modifier.fillMaxSize()) {
                    // The typed code lives only as long as this composition.
                    var code by remember { mutableStateOf("") }
                    Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text(stringResource(R.string.delete_account), style = MaterialTheme.typography.headlineSmall)
                        Text(stringResource(R.string.delete_warning_info))
                        Text(account)
                        // Nothing disables this button, so each press sends a new code request.
                        OutlinedButton(onClick = ::requestCode) { Text(stringResource(R.string.delete_account_get_code)) }
                        OutlinedTextField(
                            value = code,
                            onValueChange = { code = it.trim() },
                            modifier = Modifier.fillMaxWidth().testTag("delete_code"),
                            label = { Text(stringResource(R.string.delete_account_code)) },
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        )
                        // The button is enabled once a single character is present. Length and
                        // content are checked only by the server.
                        Button(onClick = { confirmDelete(code) }, enabled = code.isNotEmpty()) {
                            Text(stringResource(R.string.delete_account))
                        }
                    }
                }
            }
        }
    }

    private fun requestCode() {
        // Only the common params go with this request.
        val request = SneakerUtils.attachCommonParams(this, ApiRequest())
        call(ApiClient.getApiService().getAccountDeleteCode(request)) {
            SneakerUtils.showToastResId(this, R.string.delete_account_code_sent)
        }
    }

    private fun confirmDelete(code: String) {
        val request = UserDeleteRequest()
        // The code is set before attachCommonParams, whose return value is ignored, so the params
        // must land on this same request object.
        request.checkCode = code
        SneakerUtils.attachCommonParams(this, request)
        call(ApiClient.getApiService().checkAccountDeleteCode(request)) {
            // Logout happens only after the server confirms, so a wrong code leaves the user
            // signed in.
            UserHelper.logout(this)
            SneakerUtils.showToastResId(this, R.string.delete_account_success)
            // RESULT_OK tells the caller the account is gone. Leaving earlier keeps the default
            // canceled result.
            setResult(RESULT_OK)
            finish()
        }
    }

    /** Runs the call off the main thread; a refusal shows the server's message, a failure a hint. */
    @Suppress("UNCHECKED_CAST")
    private fun call(observable: Observable<ApiResponse<*>>, onSuccess: () -> Unit) {
        (observable.compose(ApiClient.getSchedulerTransformer()) as Observable<ApiResponse<*>>).subscribe({ response ->
            if (response.isSuccess) onSuccess() else SneakerUtils.showToast(this, response.msg)
        }, {
            // An error in the stream, such as a network failure, shows this generic toast instead
            // of a server message.
            SneakerUtils.showToastResId(this, R.string.delete_account_failed)
        })
    }
}
