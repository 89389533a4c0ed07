/*
 * Shows a title and a button for each payment method, in a light or dark Material scheme chosen by
 * ThemeHelper. The only method offered is WECHAT. A tap passes the method's constant to choose,
 * which sets the result and closes the screen.
 */
package com.callalin.activities.pay

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
 * Picks how to pay; the choice goes back to the paywall as "pay_type_key" with RESULT_OK. Back
 * cancels.
 */
class SelectPayTypeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The scheme follows ThemeHelper.isDarkTheme, read whenever this content composes.
            MaterialTheme(colorScheme = if (ThemeHelper.isDarkTheme()) darkColorScheme() else lightColorScheme()) {
                Surface(Modifier.fillMaxSize()) {
                    Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text(stringResource(R.string.select_pay_type), style = MaterialTheme.typography.headlineSmall)
                        Button(onClick = { choose(PAY_TYPE_WECHAT) }, modifier = Modifier.fillMaxWidth()) {
                            Text(stringResource(R.string.pay_type_wechat))
                        }
                    }
                }
            }
        }
    }

    /**
     * The caller reads this string under pay_type_key. Adding a method means a new companion
     * constant, a new button that passes it, and a caller that understands the new value.
     */
    private fun choose(payType: String) {
        setResult(RESULT_OK, Intent().putExtra("pay_type_key", payType))
        finish()
    }

    companion object {
        /**
         * This is the exact string the caller receives: a tap on the WeChat button returns
         * "WECHAT".
         */
        const val PAY_TYPE_WECHAT = "WECHAT"
    }
}
