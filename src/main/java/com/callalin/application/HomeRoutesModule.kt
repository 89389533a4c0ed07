/*
 * Koin definitions: a single FilePresenter built from the Android context backs
 * RecycleBinViewModel. The face-down lock get and set use cases are singletons shared by every
 * FaceDownLockSettingsViewModel.
 */
package com.callalin.application

import com.callalin.presentation.viewmodels.FaceDownLockSettingsViewModel
import com.callalin.presentation.viewmodels.FunctionViewModel
import com.callalin.presentation.viewmodels.RecycleBinViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import presenter.FilePresenter
import usecase.GetFaceDownLockEnabledUseCase
import usecase.GetSelectedFaceDownAppUseCase
import usecase.SetFaceDownLockEnabledUseCase
import usecase.SetSelectedFaceDownAppUseCase

/** The recycle bin, the functions tab and the face-down lock. */
val homeRoutesModule = module {
    single { FilePresenter(androidContext()) }
    viewModel { RecycleBinViewModel(get()) }
    viewModel { FunctionViewModel() }
    single { GetFaceDownLockEnabledUseCase() }
    single { SetFaceDownLockEnabledUseCase() }
    single { GetSelectedFaceDownAppUseCase() }
    single { SetSelectedFaceDownAppUseCase() }
    // Koin resolves each get() by the constructor parameter's type, so the parameter types decide
    // which use case goes where.
    viewModel { FaceDownLockSettingsViewModel(get(), get(), get(), get()) }
}
