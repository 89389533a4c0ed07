package com.callalin.presentation.viewmodels

import com.callalin.lock.app.AppMode
import app.helper.SneakerUtils

internal class AppModeChangedCoroutine(
    private val model: AlbumViewModel
) {
    /**
     * Any mode change reloads all albums; appMode itself is only logged.
     */
    suspend fun invokeWithAppMode(appMode: AppMode) {
        SneakerUtils.logMessage(
            AlbumViewModel.getTAG(model),
            "App mode changed to: $appMode, refreshing albums."
        )

        AlbumViewModel.triggerAlbumReload(model)
    }
}
