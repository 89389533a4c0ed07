/*
 * Hosts UpgradeScreen inside a themed MaterialTheme and turns its callbacks into activity results.
 * Navigating back finishes with nothing set, while a purchase finishes with RESULT_OK.
 */
package com.callalin.activities.premium

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import app.helper.ThemeHelper

/**
 * The upgrade page that PremiumHelper opens: UpgradeScreen with its view model. The extra
 * "extra_default_super_pro" preselects the first Super plan.
 */
class UpgradeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is false when the extra is absent. The value reaches the screen as isYearlyInitial.
        val selectSuperPro = intent.getBooleanExtra("extra_default_super_pro", false)
        setContent {
            MaterialTheme(colorScheme = if (ThemeHelper.isDarkTheme()) darkColorScheme() else lightColorScheme()) {
                // onPurchaseSuccess is the only path that sets RESULT_OK. The result carries no
                // data intent, only the code.
                UpgradeScreen(
                    onNavigateBack = { finish() },
                    onPurchaseSuccess = {
                        setResult(RESULT_OK)
                        finish()
                    },
                    isYearlyInitial = selectSuperPro,
                )
            }
        }
    }
}
