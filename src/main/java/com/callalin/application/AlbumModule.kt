package com.callalin.application

import com.callalin.data.repository.directory.DirectoryRepository
import com.callalin.presentation.viewmodels.AlbumViewModel
import com.callalin.presentation.viewmodels.MediaSelectionViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import repository.FileRepository

/** The album home and media selection: their view models and the vault's repositories. */
val albumModule = module {
    single { DirectoryRepository() }
    single { FileRepository() }
    viewModel { AlbumViewModel(androidApplication(), get(), get()) }
    viewModel { MediaSelectionViewModel(androidApplication()) }
}
