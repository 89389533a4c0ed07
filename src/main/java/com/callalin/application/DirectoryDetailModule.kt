/*
 * Koin definitions for the album detail and the album picker; each resolve of the use case builds
 * a new one.
 */
package com.callalin.application

import com.callalin.data.repository.directory.DirectoryDetailsUseCase
import com.callalin.data.repository.directory.DirectoryRepository
import com.callalin.presentation.viewmodels.DirectoryDetailViewModel
import com.callalin.presentation.viewmodels.DirectoryPickerViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import repository.FileRepository

/** The album detail and the album picker. */
val directoryDetailModule = module {
    factory { DirectoryDetailsUseCase(DirectoryRepository()) }
    // These repositories are constructed here, not resolved from Koin, so this view model gets its
    // own instances.
    viewModel { DirectoryDetailViewModel(get(), DirectoryRepository(), FileRepository()) }
    viewModel { DirectoryPickerViewModel(get()) }
}
