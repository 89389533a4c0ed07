/*
 * Three Robolectric Compose tests cover the PIN lock screen, onboarding and lock settings, each
 * launched by createAndroidComposeRule and driven through nodes found by test tag or text.
 * LockScreenTest sets a PIN and a decoy PIN on AppLockManager, then checks what each entry does to
 * the lock mode, the activity's result and the break-in record. One of its tests also feeds the
 * lock screen's OK result to a splash activity and expects the home screen next. OnboardingTest
 * and LockSettingTest check the stored agreement, onboarding and PIN state after taps.
 */
package com.callalin.start

import android.app.Activity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.helper.AgreementPrefs
import app.helper.OnboardingManager
import com.callalin.activities.onboarding.OnboardingActivity
import com.callalin.activities.sneaker.NewHomeActivity
import com.callalin.activities.sneaker.SplashActivity2
import com.callalin.lock.app.AppLockManager
import com.callalin.lock.app.LockConfig
import com.callalin.lock.app.LockScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import usecase.RecordBreakInAttemptUseCase

@RunWith(RobolectricTestRunner::class)
class LockScreenTest {
    @get:org.junit.Rule
    val rule = createAndroidComposeRule<LockScreenActivity>()

    /**
     * JUnit builds a new instance for each test, so both PINs are set before the rule launches the
     * lock screen every time.
     */
    init {
        AppLockManager.setPin("2468")
        AppLockManager.setDecoyPin("1357")
        AppLockManager.enterMode(false)
    }

    private fun enter(pin: String) {
        rule.onNodeWithTag("pin").performTextInput(pin)
        rule.onNodeWithText("Unlock").performClick()
        // waitForIdle lets the click's handling and recomposition finish before the caller checks
        // anything.
        rule.waitForIdle()
    }

    @Test
    fun rightPinOpensTheVaultAndTheSplashGoesHome() {
        enter("2468")
        // waitUntil throws if the activity is not finishing within three seconds.
        rule.waitUntil(3000) { rule.activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(rule.activity).resultCode)
        assertEquals(LockConfig.NORMAL, AppLockManager.lockConfigFlow().value)

        // the splash takes the lock screen's answer and opens the home
        val splash = Robolectric.buildActivity(SplashActivity2::class.java).setup()
        // These are set after setup but before awaitStarted idles the looper and takes the first
        // intent the splash starts.
        AgreementPrefs.setAgreed(true, splash.get())
        OnboardingManager.markOnboardingCompleted()
        val lockIntent = StartFlowTest.awaitStarted(splash)
        // receiveResult hands RESULT_OK back for that intent, after which the next started
        // activity must be the home.
        shadowOf(splash.get()).receiveResult(lockIntent, Activity.RESULT_OK, null)
        assertEquals(NewHomeActivity::class.java.name, shadowOf(splash.get().application).nextStartedActivity.component?.className)
    }

    @Test
    fun wrongPinStaysAndIsRecordedAsABreakIn() {
        enter("0000")
        // Waiting for the record first means the error text and the single attempt below are read
        // only after the entry was handled.
        rule.waitUntil(3000) { RecordBreakInAttemptUseCase().attempts(rule.activity).isNotEmpty() }
        rule.onNodeWithText("Incorrect PIN").assertIsDisplayed()
        assertFalse(rule.activity.isFinishing)
        val attempt = RecordBreakInAttemptUseCase().attempts(rule.activity).single()
        assertFalse(attempt.success)
    }

    @Test
    fun decoyPinOpensTheDecoyVault() {
        enter("1357")
        rule.waitUntil(3000) { rule.activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(rule.activity).resultCode)
        assertEquals(LockConfig.DECOY, AppLockManager.lockConfigFlow().value)
        assertEquals("decoy", AppLockManager.currentMode())
    }
}

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    @get:org.junit.Rule
    val rule = createAndroidComposeRule<OnboardingActivity>()

    @Test
    fun agreeingAndStartingRecordsBothAndOpensTheHome() {
        rule.onNodeWithText("Start").performClick()
        // Start without the agreement must leave it unrecorded.
        assertFalse("Start needs the agreement", AgreementPrefs.hasAgreed(rule.activity))
        rule.onNodeWithText("I agree to the user agreement and the privacy policy").performClick()
        rule.onNodeWithText("Start").performClick()
        rule.waitForIdle()
        assertTrue(AgreementPrefs.hasAgreed(rule.activity))
        assertFalse(OnboardingManager.shouldShowOnboarding())
        assertEquals(NewHomeActivity::class.java.name, shadowOf(rule.activity.application).nextStartedActivity.component?.className)
    }
}

@RunWith(RobolectricTestRunner::class)
class LockSettingTest {
    @get:org.junit.Rule
    val rule = createAndroidComposeRule<com.callalin.activities.lock.LockSettingActivity>()

    @Test
    fun setsAndClearsThePinAndTheDecoyPin() {
        rule.onNodeWithTag("app_pin").performTextInput("2468")
        // Two nodes read Save; the first is used for the app PIN and the second for the decoy PIN.
        rule.onAllNodesWithText("Save")[0].performClick()
        rule.onNodeWithTag("decoy_pin").performTextInput("1357")
        rule.onAllNodesWithText("Save")[1].performClick()
        assertTrue(AppLockManager.isLockRequired())
        assertTrue(AppLockManager.isCorrectPin("2468"))
        assertTrue(AppLockManager.isDecoyPin("1357"))

        // clearing the PIN turns the lock off, and the decoy PIN with it
        rule.onAllNodesWithText("Clear")[0].performClick()
        // Lock and decoy are checked off after clearing only the app PIN.
        assertFalse(AppLockManager.isLockRequired())
        assertFalse(AppLockManager.isDecoyEnabled())
    }
}
