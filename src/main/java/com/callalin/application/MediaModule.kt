package com.callalin.application

import com.callalin.data.repository.directory.DirectoryRepository
import com.callalin.presentation.viewmodels.MediaViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import repository.FileRepository

/** The media preview's view model and the repositories it is built from. */
val mediaModule = module {
    single { FileRepository() }
    single { DirectoryRepository() }
    viewModel { MediaViewModel(get(), get()) }
}
