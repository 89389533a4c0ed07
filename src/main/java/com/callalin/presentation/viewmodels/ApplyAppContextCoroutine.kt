package com.callalin.presentation.viewmodels

import android.content.Context
import app.helper.OnboardingManager

internal class ApplyAppContextCoroutine(
    private val context: Context
) {
    suspend fun apply() {
        // Passes the application context rather than the context given here.
        OnboardingManager
            .recordLaunch(context.applicationContext)
    }
}
