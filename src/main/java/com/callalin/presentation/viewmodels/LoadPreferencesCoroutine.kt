package com.callalin.presentation.viewmodels

import auth.CloudAuthChecker
import app.helper.PremiumHelper
import app.helper.PreferenceStore

internal class LoadPreferencesCoroutine(
    private val model: AlbumViewModel
) {
    /**
     * Returns (grid view, sort mode, show sync prompt); grid view and sort mode 3 are used when
     * nothing is stored.
     */
    suspend fun load(): Triple<Boolean, Int, Boolean> {
        val app = AlbumViewModel.getApplication(model)

        val viewIsGrid = PreferenceStore.getInstance()
            .getBoolean("album_view_is_grid", true)

        val sortMode = PreferenceStore.getInstance()
            .getInt("album_list_sort_mode", 3)

        val hasDisabledSyncPrompt = PreferenceStore.getInstance()
            .getBoolean("disable_enable_sync_prompt", false)

        val hasPremium = PremiumHelper.hasPremiumAccess(app)
        val isSuperPremium = PremiumHelper.isSuperPremium(app)

        // The sync prompt is shown only when it isn't disabled, both premium checks pass and no
        // cloud auth is required.
        val bool =
            !hasDisabledSyncPrompt && hasPremium && isSuperPremium && !CloudAuthChecker.isAuthRequired(
                app
            )

        return Triple(viewIsGrid, sortMode, bool)
    }
}
