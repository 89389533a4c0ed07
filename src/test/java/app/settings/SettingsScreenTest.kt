/*
 * Tests the settings screen inside NewHomeActivity, whose content is replaced by a NavHost that
 * starts on the settings route. UI tests call openSettings first, then scroll to a row by the test
 * tag that equals its SettingItem name and tap it. startedBy returns the activity intent that such
 * a tap produced. awaitOnMain polls for work that finishes off the main thread and posts back. The
 * checks cover saved preferences, the lock-interval floor, cache clearing and the screens that
 * rows open.
 */
package app.settings

import android.content.Intent
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.api.ApiConstants
import app.helper.PreferenceStore
import app.helper.ThemeHelper
import app.navigation.Screen
import app.ui.state.SettingItem
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.callalin.activities.login.LoginDialog
import com.callalin.activities.setting.AboutAppActivity
import com.callalin.activities.sneaker.NewHomeActivity
import com.callalin.activities.web.WebViewActivity
import com.callalin.presentation.viewmodels.SettingsViewModel
import org.junit.Assert.assertEquals
import org.koin.compose.KoinContext
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The settings route as the home's NavHost shows it, on a screen tall enough for a whole section. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class SettingsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<NewHomeActivity>()

    private fun openSettings() {
        rule.activity.setContent {
            // each test's application starts its own Koin
            KoinContext {
                val navController = rememberNavController()
                NavHost(navController, startDestination = Screen.SettingsDetail.route) {
                    composable(Screen.SettingsDetail.route) { SettingsScreen(navController) }
                }
            }
        }
        // Lets the first composition finish so that later node lookups find the rows.
        rule.waitForIdle()
    }

    /** Lets work on the IO threads finish and come back through the main looper. */
    private fun awaitOnMain(condition: () -> Boolean) {
        // Waits up to 5 seconds. Each round sleeps 20 ms so other threads progress, then runs what
        // they posted to the main looper. The final assertTrue fails the test if the condition
        // never held.
        val end = System.currentTimeMillis() + 5_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(rule.activity.mainLooper).idle()
        }
        assertTrue(condition())
    }

    private fun scrollTo(item: SettingItem) {
        // Scrolls the single node that has a scroll action until the row tagged with item.name is
        // composed and on screen.
        rule.onNode(hasScrollAction()).performScrollToNode(hasTestTag(item.name))
    }

    /** Taps [item]'s row on the settings screen and returns the activity that it starts. */
    private fun startedBy(item: SettingItem): Intent {
        openSettings()
        scrollTo(item)
        rule.onNodeWithTag(item.name).performClick()
        rule.waitForIdle()
        return shadowOf(rule.activity).nextStartedActivity
    }

    @Test
    fun themeAndSwitchAreKept() {
        openSettings()
        scrollTo(SettingItem.ALWAYS_DELETE)
        // Matches the switch inside the row rather than the row itself, so the click goes to the
        // toggle.
        val alwaysDelete = rule.onNode(isToggleable() and hasAnyAncestor(hasTestTag(SettingItem.ALWAYS_DELETE.name)))
        alwaysDelete.performClick()
        alwaysDelete.assertIsOn()
        scrollTo(SettingItem.THEME)
        rule.onNodeWithTag(SettingItem.THEME.name).performClick()
        rule.onNodeWithText("Dark").performClick()
        rule.waitForIdle()

        // Reads back what was stored, not the UI: the always_delete preference and the theme mode
        // that Dark selects.
        assertTrue(PreferenceStore.getInstance().getBoolean("always_delete", false))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, ThemeHelper.getThemeMode())
    }

    @Test
    fun lockIntervalUnder30SecondsIsRefused() {
        val viewModel = SettingsViewModel()
        // 10 seconds is under the 30-second floor, so the test expects 60, not 10, in both the
        // view model's state and the lock_app_time preference.
        viewModel.setIntervalValue(SettingItem.LOCK_APP_INTERVAL, 10f)
        shadowOf(rule.activity.mainLooper).idle()

        assertEquals(60, viewModel.state.value.lockAppIntervalSeconds)
        assertEquals(60, PreferenceStore.getInstance().getInt("lock_app_time", 0))
    }

    @Test
    fun clearCacheEmptiesTheCache() {
        // Puts a 2048-byte file in the thumbnail cache folder so there is something to clear.
        val thumbs = File(rule.activity.cacheDir, "thumbnail").apply { mkdirs() }
        File(thumbs, "a.jpg").writeBytes(ByteArray(2048))
        openSettings()
        scrollTo(SettingItem.CLEAR_CACHE)
        rule.onNodeWithTag(SettingItem.CLEAR_CACHE.name).performClick()
        // Waits until the latest dialog is the confirming MaterialDialog, then presses its
        // positive button to approve the clearing.
        awaitOnMain { ShadowDialog.getLatestDialog() is MaterialDialog }
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()

        // listFiles returns null once the folder itself is gone, so both a deleted folder and an
        // emptied one pass.
        awaitOnMain { thumbs.listFiles().isNullOrEmpty() }
    }

    @Test
    fun policyItemOpensTheWebPage() {
        val started = startedBy(SettingItem.PRIVACY_POLICY)
        assertEquals(WebViewActivity::class.java.name, started.component?.className)
        // startsWith lets the url carry anything after the page name.
        assertTrue(started.getStringExtra("url")!!.startsWith(ApiConstants.BASE_URL + "private_policy_vault.html"))
    }

    @Test
    fun versionRowOpensAboutWithTheAppVersion() {
        val started = startedBy(SettingItem.ABOUT_VERSION)
        assertEquals(AboutAppActivity::class.java.name, started.component?.className)
        // Opens AboutAppActivity with the started intent. The hasClickAction().not() filter below
        // stops the clickable settings row with the same text from counting as the match.
        Robolectric.buildActivity(AboutAppActivity::class.java, started).setup()
        // the settings' row shows the same words, as a clickable row
        rule.onNode(hasText("Version 2.1.3(001)") and hasClickAction().not()).assertExists()
    }

    @Test
    fun accountCardOpensTheSignInWhenLoggedOut() {
        openSettings()
        // Relies on no user being logged in, so the account card shows the who_are_you text and
        // tapping it starts LoginDialog.
        rule.onNodeWithText(rule.activity.getString(com.zenvaro.terence.sneaker.R.string.who_are_you)).performClick()
        rule.waitForIdle()
        assertEquals(LoginDialog::class.java.name, shadowOf(rule.activity).nextStartedActivity.component?.className)
    }
}
