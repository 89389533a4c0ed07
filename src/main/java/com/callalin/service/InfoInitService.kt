package com.callalin.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.helper.PremiumHelper

/**
 * Started after a log-in: loads the new user's premium state from the server (PremiumHelper keeps
 * it), then stops.
 */
class InfoInitService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        PremiumHelper.fetchPremiumInfo(applicationContext)
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
