package com.callalin.application

import com.callalin.activities.premium.UpgradeViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** The account screens' view models. */
val accountModule = module {
    viewModel { UpgradeViewModel() }
}
