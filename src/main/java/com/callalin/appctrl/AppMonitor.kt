/*
 * Keeps one monitor per Application, and each monitor registers itself for activity lifecycle
 * callbacks when it is built. The start and stop callbacks count visible activities and stamp
 * leftAt when the count falls to zero. The next start from zero compares the time away with
 * lockTimeoutMillis and may open the lock screen. The accelerometer listener acts only while an
 * activity is resumed: on the move into face-down it sets lockOnReturn and runs onFaceDown, so the
 * next return locks even within the timeout.
 */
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
import android.os.SystemClock
import android.provider.Settings
import app.helper.ActivityStack
import model.FaceDownApp
import usecase.FaceDownLockSettings
import com.callalin.lock.app.AppLockManager
import com.callalin.lock.app.LockScreenActivity
import app.helper.PreferenceStore
import app.helper.SneakerUtils
import com.zenvaro.terence.sneaker.R

/**
 * Watches the app come and go: when it comes back after more than the lock timeout away, the lock
 * screen is shown again. Face-down lock: turning the phone face down while the vault is on screen
 * closes the vault (it asks for the PIN again) and shows the app chosen for it.
 */
class AppMonitor private constructor(private val application: Application) :
    Application.ActivityLifecycleCallbacks, SensorEventListener {

    /**
     * Read from preferences as seconds (default 60) and converted once here; setLockTimeout later
     * replaces it with a value already in milliseconds.
     */
    private var lockTimeoutMillis: Int = SneakerUtils.secondsToMillis(
        PreferenceStore.getInstance().getInt(application.getString(R.string.lock_app_key), 60)
    )
    private var startedActivities = 0
    /**
     * Stays 0 until the app first goes to the background, which keeps the first launch in the
     * process from being locked.
     */
    private var leftAt = 0L
    /**
     * Set only by the face-down path and cleared by every onActivityStarted, so it affects just
     * the next start.
     */
    private var lockOnReturn = false
    private var foreground: Activity? = null
    private var faceDownLock = false
    /**
     * Holds the last reading's state, so only the change into face-down acts, not every event
     * while the phone lies flat.
     */
    private var faceDown = false

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    fun setLockTimeout(millis: Int) {
        lockTimeoutMillis = millis
    }

    fun enableFaceDownLock() {
        if (faceDownLock) return
        faceDownLock = true
        val sensors = application.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return
        sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
            sensors.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    fun disableFaceDownLock() {
        if (!faceDownLock) return
        faceDownLock = false
        (application.getSystemService(Context.SENSOR_SERVICE) as? SensorManager)?.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Screen down: gravity pulls along +z of the device, so z reads close to -g.
        val nowFaceDown = event.values[2] < -FACE_DOWN_Z
        if (nowFaceDown && !faceDown && foreground != null) {
            lockOnReturn = true
            onFaceDown()
        }
        // Updated even while nothing is resumed, so a phone already face down when an activity
        // resumes does not trigger until it is lifted and turned down again.
        faceDown = nowFaceDown
    }

    /** Closes the vault (it asks for the PIN again) and shows the app chosen for face-down lock. */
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
            // Started from the Application context, so the new-task flag is needed.
            application.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            // When the chosen intent cannot be started, the home screen is shown instead.
            application.startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    override fun onActivityStarted(activity: Activity) {
        // The post-increment compares the old count, so only the start that brings the app back
        // from zero can lock. Example: leftAt 1000, now 62000 and timeout 60000 give 61000 >
        // 60000, so the lock screen opens.
        if (startedActivities++ == 0 && activity !is LockScreenActivity && AppLockManager.isLockRequired() &&
            (lockOnReturn || SystemClock.elapsedRealtime() - leftAt > lockTimeoutMillis) && leftAt > 0
        ) {
            AppLockManager.launchLockScreen(activity, REQUEST_LOCK)
        }
        lockOnReturn = false
    }

    override fun onActivityStopped(activity: Activity) {
        if (--startedActivities == 0) leftAt = SystemClock.elapsedRealtime()
    }

    override fun onActivityResumed(activity: Activity) {
        foreground = activity
    }

    override fun onActivityPaused(activity: Activity) {
        // Compared by identity, so a pause that arrives after another activity's resume does not
        // clear the newer one.
        if (foreground === activity) foreground = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private const val REQUEST_LOCK = 101
        private const val FACE_DOWN_Z = 8f

        @Volatile
        private var instance: AppMonitor? = null

        /** The app's one monitor; null while the context has no Application. */
        @JvmStatic
        fun getInstance(context: Context): AppMonitor? {
            val app = context.applicationContext as? Application ?: return null
            return synchronized(this) {
                // An instance is reused only for the same Application object; otherwise a new one
                // is built, and it registers its callbacks on that app.
                instance?.takeIf { it.application === app } ?: AppMonitor(app).also { instance = it }
            }
        }

        @JvmStatic
        fun getMonitor(context: Context): AppMonitor? = getInstance(context)
    }
}
