package com.callalin.activities.premium

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.zenvaro.terence.sneaker.R

/**
 * The upgrade page that PremiumHelper opens (extra "extra_default_super_pro"). Until the paywall
 * (UpgradeScreen with its view model and the server's plans) joins, it shows its title.
 */
class UpgradeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                Surface(Modifier.fillMaxSize()) {
                    Box(contentAlignment = Alignment.Center) {
                        Text(stringResource(R.string.premium), style = MaterialTheme.typography.headlineMedium)
                    }
                }
            }
        }
    }
}
