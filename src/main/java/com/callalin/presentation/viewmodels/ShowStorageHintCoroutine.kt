package com.callalin.presentation.viewmodels

import android.app.Activity
import auth.CloudAuthChecker
import app.helper.SneakerUtils
import hint.LocalStorageHint
import kotlinx.coroutines.flow.update

internal class ShowStorageHintCoroutine(
    private val activity: Activity,
    private val model: AlbumViewModel
) {
    suspend fun show() {
        try {
            // The hint is considered only when the user isn't signed in to the cloud.
            if (!CloudAuthChecker.isSignedIn(activity)
                && LocalStorageHint.shouldShow(activity)
            ) {

                AlbumViewModel.getUiState(model)
                    .update {
                        it.copy(
                            showLocalStorageHint = true
                        )
                    }

                LocalStorageHint.setShown(activity, false)
            }
        } catch (e: Exception) {
            SneakerUtils.logMessage(
                AlbumViewModel.getTAG(model),
                "maybeShowLocalStorageHint error: ${e.message}"
            )
        }
    }
}
