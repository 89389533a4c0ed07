/*
 * Holds the Koin module for the lock screen and the Application class, which is also Coil's loader
 * factory. onCreate stores the instance, registers ActivityStack, initializes storage, and turns
 * the face-down lock back on if it is enabled. Then it restarts Koin with every screen module. The
 * static accessors all read sInstance, so they work only after onCreate has set it.
 */
package com.callalin.application

import android.app.Application
import android.content.Context
import app.helper.ActivityStack
import app.storage.StorageInitializer
import coil.ImageLoader
import coil.ImageLoaderFactory
import com.callalin.appctrl.AppMonitor
import com.callalin.lock.app.AppLockManager
import com.callalin.presentation.viewmodels.PinUnlockViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import usecase.FaceDownLockSettings
import usecase.RecordBreakInAttemptUseCase

/** What Koin hands to the screens: the view models and what they are built from. */
val appModule = module {
    // Registers the AppLockManager object so that get() can inject it.
    single { AppLockManager }
    single { RecordBreakInAttemptUseCase() }
    // Both get() calls are resolved by parameter type from the definitions above.
    viewModel { PinUnlockViewModel(get(), get()) }
}

class SneakerApplication : Application(), ImageLoaderFactory {

    override fun newImageLoader(): ImageLoader = buildImageLoader(this)

    override fun onCreate() {
        super.onCreate()
        // Set first so the static accessors work for the steps that follow in onCreate.
        sInstance = this
        ActivityStack.register(this)
        StorageInitializer.initialize(this)
        // A face-down lock turned on before keeps working after a restart.
        AppMonitor.getInstance(this)?.let { if (FaceDownLockSettings.isEnabled()) it.enableFaceDownLock() }
        // A test run creates the application once per test in one process.
        stopKoin()
        startKoin {
            androidContext(this@SneakerApplication)
            modules(appModule, settingsModule, directoryDetailModule, albumModule, accountModule, homeRoutesModule, mediaModule)
        }
    }

    companion object {
        /**
         * Reading it before onCreate has run throws UninitializedPropertyAccessException.
         */
        private lateinit var sInstance: SneakerApplication

        @JvmStatic
        fun getInstance(): SneakerApplication = sInstance

        @JvmStatic
        fun getApplication(): SneakerApplication = sInstance

        @JvmStatic
        fun getAppContext(): Context = sInstance.applicationContext

        @JvmStatic
        fun getContext(): Context = sInstance.applicationContext

        fun application(): SneakerApplication = sInstance
    }
}
