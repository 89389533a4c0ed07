/*
 * Starts and stops the LAN browsing foreground service and exposes the LanBrowseStore state for
 * the screen to observe. start marks the store as starting before the launch and replaces it with
 * a failure message if the launch throws. stop sends ACTION_STOP only when this instance started
 * the service or the store reports running or starting.
 */
package com.callalin.presentation.viewmodels

import android.app.Application
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import app.thumbnail.LanBrowseState
import app.thumbnail.LanBrowseStore
import com.zenvaro.terence.sneaker.R
import com.callalin.service.LanBrowseService
import kotlinx.coroutines.flow.StateFlow

/**
 * LAN 浏览 ViewModel。
 *
 * 服务的启动和停止由这里管理。
 */
class LanBrowseViewModel(app: Application) : AndroidViewModel(app) {

    val state: StateFlow<LanBrowseState> = LanBrowseStore.getState()

    /**
     * Belongs only to this instance, while the store state is shared, so stop also checks the
     * store.
     */
    private var started = false

    fun start() {
        started = true
        LanBrowseStore.update { LanBrowseState(starting = true) }
        try {
            val intent = Intent(getApplication(), LanBrowseService::class.java)
            ContextCompat.startForegroundService(getApplication(), intent)
        } catch (e: Exception) {
            started = false
            LanBrowseStore.update {
                LanBrowseState(
                    message = getApplication<Application>().getString(R.string.lan_browse_failed)
                )
            }
        }
    }

    fun stop() {
        val current = state.value
        // A second stop still sends ACTION_STOP if the store has not yet cleared running or
        // starting.
        if (!started && !current.running && !current.starting) return
        started = false
        val intent = Intent(getApplication(), LanBrowseService::class.java).apply {
            action = LanBrowseService.ACTION_STOP
        }
        getApplication<Application>().startService(intent)
    }
}
