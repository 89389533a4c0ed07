package com.callalin.appctrl

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.provider.Settings
import app.helper.ActivityStack
import model.FaceDownApp
import usecase.FaceDownLockSettings

/**
 * Watches the app while it runs. Face-down lock: while the vault is on screen, turning the phone
 * face down closes the vault (it asks for the PIN again) and shows the chosen app instead.
 */
class AppMonitor private constructor(private val context: Context) : SensorEventListener {

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    private var faceDownEnabled = false
    private var faceDown = false
    private var startedActivities = 0

    init {
        (context as? Application)?.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                startedActivities++
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivities--
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    fun enableFaceDownLock() {
        if (faceDownEnabled) return
        val accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return
        faceDownEnabled = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL)
    }

    fun disableFaceDownLock() {
        sensorManager?.unregisterListener(this)
        faceDownEnabled = false
        faceDown = false
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Lying face down, gravity pulls through the screen: z near -9.8 m/s².
        val nowFaceDown = event.values[2] < -FACE_DOWN_Z
        if (nowFaceDown && !faceDown && startedActivities > 0) onFaceDown()
        faceDown = nowFaceDown
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    private fun onFaceDown() {
        ActivityStack.finishAll()
        val intent = when (FaceDownLockSettings.selectedApp()) {
            FaceDownApp.BROWSER -> Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER)
            FaceDownApp.CONTACTS -> Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CONTACTS)
            FaceDownApp.MAIL -> Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL)
            FaceDownApp.SETTINGS -> Intent(Settings.ACTION_SETTINGS)
            FaceDownApp.NONE -> Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        }
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            context.startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    companion object {
        private const val FACE_DOWN_Z = 8f

        @Volatile
        private var monitor: AppMonitor? = null

        @JvmStatic
        fun getInstance(context: Context): AppMonitor? =
            monitor?.takeIf { it.context === context.applicationContext } ?: synchronized(this) {
                monitor?.takeIf { it.context === context.applicationContext }
                    ?: AppMonitor(context.applicationContext).also { monitor = it }
            }

        @JvmStatic
        fun getMonitor(context: Context): AppMonitor? = getInstance(context)
    }
}
