/*
 * Runs the home activity and checks the routes reached from it. The recycle bin is mounted on its
 * own as the only route of a NavHost, and files there are restored or deleted for good. Each entry
 * of the Functions list either starts an activity, opens a web page or shows an in-app screen. The
 * face-down lock settings are checked to survive a return visit. A wrong PIN typed on the lock
 * screen is checked to appear in the break-in list. Started activities are read from the
 * application shadow's queue, and stored state is polled through the database and settings
 * objects.
 */
package com.callalin.home

import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import app.directory.FileDbHelper
import app.navigation.Screen
import app.recyclebin.RecycleBinScreen
import com.callalin.activities.backup.BackupAndRestoreActivity
import com.callalin.activities.disguise.ChangeIconActivity
import com.callalin.activities.found.FindBackImageActivity
import com.callalin.activities.lan.LanBrowseActivity
import com.callalin.activities.lock.LockSettingActivity
import com.callalin.activities.migrate.DeviceMigrateActivity
import com.callalin.activities.sneaker.NewHomeActivity
import com.callalin.activities.web.WebViewActivity
import com.callalin.lock.app.AppLockManager
import com.callalin.lock.app.LockScreenActivity
import com.callalin.provider.domain.HiddenFileInfo
import model.FaceDownApp
import org.junit.Assert.assertEquals
import org.koin.androidx.compose.KoinAndroidContext
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import storage.AppDirectories
import usecase.FaceDownLockSettings
import usecase.RecordBreakInAttemptUseCase
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeRoutesTest {
    @get:Rule
    val rule = createAndroidComposeRule<NewHomeActivity>()

    private val cr get() = rule.activity.contentResolver

    /**
     * Writes a file into the hidden-file directory and inserts a record for it with state -1 and
     * destdir_id "trips"; the restore test expects it back under "trips" and the bin empty
     * afterwards.
     */
    private fun binFile(name: String): HiddenFileInfo {
        val copy = File(AppDirectories.getHiddenFileDir(), name).apply { writeText("jpeg") }
        return HiddenFileInfo().apply {
            fileId = name; fileName = name; path = copy.absolutePath; destdir_id = "trips"; state = -1
        }.also { FileDbHelper.getInstance().insertHiddenFile(cr, it, false) }
    }

    private fun openRecycleBin() {
        rule.runOnUiThread {
            // Replaces the home content with a NavHost whose start and only route is the recycle
            // bin, inside KoinAndroidContext so the screen's injected dependencies resolve.
            rule.activity.setContent {
                KoinAndroidContext {
                    val nav = rememberNavController()
                    NavHost(nav, Screen.RecycleBin.route) { composable(Screen.RecycleBin.route) { RecycleBinScreen(nav) } }
                }
            }
        }
        // the bin is read off the main thread
        rule.waitUntil(5000) { rule.onAllNodesWithText("Select").fetchSemanticsNodes().isNotEmpty() }
        // Select mode and then "Select all" put every bin file in the selection before each test
        // acts on it.
        rule.onNodeWithText("Select").performClick()
        rule.onNodeWithText("Select all").performClick()
    }

    private fun openFunctions(label: String) {
        rule.onNodeWithText("Functions").performClick()
        // The Functions list is scrolled until the entry is in the tree, since entries further
        // down may not be composed before that.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(label))
        rule.onNodeWithText(label).performClick()
        // Waiting for idle lets a click that starts an activity record it before the caller reads
        // the queue.
        rule.waitForIdle()
    }

    @Test
    fun restoringFromTheBinPutsTheFileBackInItsAlbum() {
        binFile("beach.jpg")
        openRecycleBin()
        rule.onNodeWithText("Restore").performClick()
        rule.waitUntil(5000) { FileDbHelper.getInstance().queryFilesInDir(cr, "trips").isNotEmpty() }
        // single() also checks that exactly one file came back to "trips".
        assertEquals("beach.jpg", FileDbHelper.getInstance().queryFilesInDir(cr, "trips").single().fileName)
        rule.waitUntil(5000) { FileDbHelper.getInstance().getRecycledFiles(cr).isEmpty() }
    }

    @Test
    fun deletingForGoodEmptiesTheBin() {
        val files = listOf(binFile("a.jpg"), binFile("b.jpg"))
        openRecycleBin()
        rule.onNodeWithText("Delete for good").performClick()
        rule.onNodeWithText("Confirm").performClick()
        rule.waitUntil(5000) { FileDbHelper.getInstance().getRecycledFiles(cr).isEmpty() }
        rule.onNodeWithText("Nothing has been deleted").assertIsDisplayed()
        // Deleting for good removes the files on disk as well as the records.
        files.forEach { assertFalse(File(it.path).exists()) }
    }

    @Test
    fun eachFunctionOpensItsTarget() {
        val app = shadowOf(rule.activity.application)
        listOf(
            "App lock" to LockSettingActivity::class.java,
            "Hide the app" to ChangeIconActivity::class.java,
            "Find lost photos" to FindBackImageActivity::class.java,
            "Backup and restore" to BackupAndRestoreActivity::class.java,
            "Browse on a computer" to LanBrowseActivity::class.java,
            "Move to a new phone" to DeviceMigrateActivity::class.java,
        ).forEach { (label, target) ->
            openFunctions(label)
            // Each entry takes one intent off the started-activity queue in order, so an entry
            // that started nothing, or two activities, would shift every later check; the label is
            // the failure message.
            assertEquals(label, target.name, app.nextStartedActivity.component?.className)
        }
        // These two entries open WebViewActivity with a "url" extra that contains the page's file
        // name.
        listOf("Contact us" to "faq_zh.html", "Don't lose your photos" to "prevent_lost_hint.html").forEach { (label, page) ->
            openFunctions(label)
            val web = app.nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, web.component?.className)
            assertTrue(web.getStringExtra("url")!!.contains(page))
        }
        // These entries show an in-app screen instead; a text from each is checked, then Back
        // returns to the list for the next entry.
        listOf(
            "Face-down lock" to "App to show",
            "Break-in alert" to "Keep a record of each wrong PIN entered on the lock screen.",
        ).forEach { (label, shown) ->
            openFunctions(label)
            rule.onNodeWithText(shown).assertIsDisplayed()
            rule.onNodeWithContentDescription("Back").performClick()
        }
        openFunctions("Settings")
        rule.onNodeWithText("General").assertExists()
    }

    @Test
    fun faceDownSettingIsKept() {
        openFunctions("Face-down lock")
        rule.onNodeWithTag("face_down_switch").performClick()
        // The switch stores the setting in the background, so the test polls FaceDownLockSettings
        // until it reads true.
        rule.waitUntil(3000) { FaceDownLockSettings.isEnabled() }
        rule.onNodeWithText("Browser").performClick()
        rule.waitUntil(3000) { FaceDownLockSettings.selectedApp() == FaceDownApp.BROWSER }

        rule.onNodeWithContentDescription("Back").performClick()
        // Reopening the screen must show the stored values, not state kept from the first visit.
        openFunctions("Face-down lock")
        rule.onNodeWithTag("face_down_switch").assertIsOn()
        rule.onNodeWithText("Browser").assertIsSelected()
    }

    @Test
    fun aWrongPinIsListedInTheBreakInScreen() {
        // With the PIN set to "2468", typing "0000" is a wrong entry.
        AppLockManager.setPin("2468")
        // use closes the lock screen scenario before the home activity is used again.
        ActivityScenario.launch(LockScreenActivity::class.java).use {
            rule.onNodeWithTag("pin").performTextInput("0000")
            rule.onNodeWithText("Unlock").performClick()
            // The attempt is recorded off the main thread, so the test waits until the list is
            // non-empty.
            rule.waitUntil(3000) { RecordBreakInAttemptUseCase().attempts(rule.activity).isNotEmpty() }
        }
        openFunctions("Break-in alert")
        rule.onNodeWithText("Wrong PIN").assertIsDisplayed()
    }
}
