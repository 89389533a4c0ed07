/*
 * Koin module whose one definition builds a SettingsViewModel with no dependencies.
 */
package com.callalin.application

import com.callalin.presentation.viewmodels.SettingsViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** The settings screen's view model. */
val settingsModule = module {
    viewModel { SettingsViewModel() }
}
