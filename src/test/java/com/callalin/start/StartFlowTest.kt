/*
 * Each test sets up agreement, onboarding, lock, disguise or ad state, builds SplashActivity2 with
 * Robolectric and checks which activity the splash starts next. The companion's awaitStarted and
 * nextStarted poll the shadow application's queue of started activities while idling the main
 * looper in 100 ms steps. LockScreenTest uses awaitStarted and AppStarter uses nextStarted, so
 * changes to their waits reach those callers too.
 */
package com.callalin.start

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.helper.AgreementPrefs
import app.helper.OnboardingManager
import app.helper.PreferenceStore
import com.callalin.activities.disguise.FlabbyBirdActivity
import com.callalin.activities.onboarding.OnboardingActivity
import com.callalin.activities.sneaker.NewHomeActivity
import com.callalin.activities.sneaker.SplashActivity2
import com.callalin.application.SneakerApplication
import com.callalin.lock.app.AppLockManager
import com.callalin.lock.app.LockScreenActivity
import com.zenvaro.terence.sneaker.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The splash picks the next screen from the app's own state, as a user's start would. */
@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    private val app = ApplicationProvider.getApplicationContext<SneakerApplication>()

    @Test
    fun agreedAndOnboardedWithoutLockReachesHome() {
        agreeAndOnboard()
        assertEquals(NewHomeActivity::class.java.name, nextActivityAfterSplash().component?.className)
    }

    @Test
    fun freshInstallReachesOnboarding() {
        // With neither agreement nor onboarding set up here, the splash is expected to start
        // onboarding.
        assertEquals(OnboardingActivity::class.java.name, nextActivityAfterSplash().component?.className)
    }

    @Test
    fun withPinSetTheLockScreenShows() {
        agreeAndOnboard()
        AppLockManager.setPin("2468")
        assertEquals(LockScreenActivity::class.java.name, nextActivityAfterSplash().component?.className)
    }

    @Test
    fun withDisguiseOnTheDisguiseLauncherShows() {
        agreeAndOnboard()
        // With this component enabled, the splash is expected to start FlabbyBirdActivity.
        app.packageManager.setComponentEnabledSetting(
            ComponentName(app, "com.zenvaro.terence.sneaker.fake"),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP,
        )
        assertEquals(FlabbyBirdActivity::class.java.name, nextActivityAfterSplash().component?.className)
    }

    @Test
    fun adAllowedButNotFilledStillReachesHome() {
        agreeAndOnboard()
        // Ads are allowed but none is filled, so the splash must still move on to the home.
        PreferenceStore.getInstance().putBoolean("show_ad", true)
        val splash = Robolectric.buildActivity(SplashActivity2::class.java).setup()
        assertEquals(NewHomeActivity::class.java.name, awaitStarted(splash).component?.className)
        // the ad path ran: its container was shown for the ad
        assertEquals(View.VISIBLE, splash.get().requireViewById<View>(R.id.splash_container).visibility)
    }

    private fun agreeAndOnboard() {
        AgreementPrefs.setAgreed(true, app)
        OnboardingManager.markOnboardingCompleted()
    }

    /**
     * setup runs the splash through create, start and resume before the wait begins.
     */
    private fun nextActivityAfterSplash(): Intent = awaitStarted(Robolectric.buildActivity(SplashActivity2::class.java).setup())

    companion object {
        /** Runs the main looper (and lets background work finish) until the activity starts another. */
        fun awaitStarted(controller: ActivityController<*>, millis: Long = 5000): Intent {
            val started = nextStarted(controller.get(), millis)
            assertNotNull("no activity was started", started)
            // The assertion above has already failed on null, so !! cannot throw here.
            return started!!
        }

        /** The same wait, answering null when nothing was started in time. */
        fun nextStarted(activity: android.app.Activity, millis: Long): Intent? {
            // The shadow application records each activity started through it.
            val shadowApp = shadowOf(activity.application)
            val deadline = System.currentTimeMillis() + millis
            while (System.currentTimeMillis() < deadline) {
                // idleFor advances the clock by 100 ms, so delayed posts such as a splash timer
                // fire.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
                // Reading nextStartedActivity removes that intent from the shadow's queue, so each
                // started activity is returned once.
                shadowApp.nextStartedActivity?.let { return it }
                // The sleep gives background threads time to post their results to the main
                // looper.
                Thread.sleep(10)
            }
            // One last check after the deadline; null means nothing was started in time.
            return shadowApp.nextStartedActivity
        }
    }
}
