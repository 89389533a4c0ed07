/*
 * Drives three small album screens through ActivityScenario and checks what each hands back. The
 * album picker, given an album id to exclude, lists only the other albums and returns the id of
 * the one tapped. The password-setting screen returns a value that is passed to the lock screen,
 * which then accepts or refuses typed passwords against it. The storage explanation screen shows
 * its heading. The empty Compose rule owns no activity, so each test launches its own screen and
 * the rule only finds and drives nodes in whatever Compose content is showing.
 */
package com.callalin.dir

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.directory.DirectoryRepository2
import com.callalin.activities.dir.compose.ComposeCustomDirPickerActivity
import com.callalin.activities.permission.StoragePermissionExplainActivity
import com.callalin.lock.dir.DirectoryLockActivity
import com.callalin.lock.dir.DirectoryLockSetActivity
import com.callalin.provider.domain.DirectoryInfo
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The screens the album detail starts: the album picker, the album lock, the storage explanation. */
@RunWith(RobolectricTestRunner::class)
class AlbumScreensTest {
    /**
     * createEmptyComposeRule starts no activity of its own, so the scenarios launched in each test
     * supply the screens it searches.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun thePickerLeavesOutTheAlbumBeingMoved() {
        val db = DirectoryRepository2.getInstance()
        // Both albums are saved before the picker opens, so its list has Trips to leave out and
        // Pets to pick.
        db.saveDirectory(context.contentResolver, DirectoryInfo(directoryName = "Trips", dirId = "d1"), true)
        db.saveDirectory(context.contentResolver, DirectoryInfo(directoryName = "Pets", dirId = "d3"), true)
        val scenario = ActivityScenario.launchActivityForResult<ComposeCustomDirPickerActivity>(
            Intent(context, ComposeCustomDirPickerActivity::class.java).putExtra("exclude_dir_id", "d1")
        )
        // The list fills in after launch, so the test waits up to 5 seconds for Pets before
        // checking that Trips, the excluded d1, is absent.
        rule.waitUntil(5000) { rule.onAllNodes(hasText("Pets")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Trips").assertDoesNotExist()
        rule.onNodeWithText("Pets").performClick()
        // Tapping a row finishes the picker with RESULT_OK and the chosen album's id under
        // "dir_id"; d3 is the id Pets was saved with.
        assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
        assertEquals("d3", scenario.result.resultData.getStringExtra("dir_id"))
    }

    @Test
    fun anAlbumPasswordIsSetThenChecked() {
        val set = ActivityScenario.launchActivityForResult<DirectoryLockSetActivity>(
            Intent(context, DirectoryLockSetActivity::class.java).putExtra("lock_directory_name", "Trips")
        )
        rule.onNodeWithTag("album_password").performTextInput("2468")
        rule.onNodeWithText("OK").performClick()
        // Only the length is checked: the returned value is 128 characters rather than the typed
        // "2468", and it is passed unchanged to the lock screen below; the !! fails the test if
        // the extra is missing.
        val digest = set.result.resultData.getStringExtra("lock_dir_password")!!
        assertEquals(128, digest.length)
        // Closing the setting screen first leaves a single node tagged album_password, which the
        // tag lookups on the lock screen need.
        set.close()

        val check = ActivityScenario.launchActivityForResult<DirectoryLockActivity>(
            Intent(context, DirectoryLockActivity::class.java).putExtra("lock_directory_name", "Trips").putExtra("lock_dir_password", digest)
        )
        // "1111" does not match, so the lock screen stays open and shows "Wrong password";
        // performTextReplacement then swaps the field's text rather than appending to "1111".
        rule.onNodeWithTag("album_password").performTextInput("1111")
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText("Wrong password").assertExists()
        rule.onNodeWithTag("album_password").performTextReplacement("2468")
        rule.onNodeWithText("OK").performClick()
        // The matching password finishes the lock screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, check.result.resultCode)
    }

    @Test
    fun theStorageExplanationIsShown() {
        ActivityScenario.launch<StoragePermissionExplainActivity>(Intent(context, StoragePermissionExplainActivity::class.java))
        rule.onNodeWithText("Storage access needed").assertExists()
    }
}
