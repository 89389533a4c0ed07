package com.callalin.dir

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Environment
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.directory.DirectoryRepository2
import app.directory.FileDbHelper
import app.helper.MediaListStore
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.callalin.activities.dir.compose.ComposeCustomDirPickerActivity
import com.callalin.activities.dir.compose.DirectoryDetailComposeActivity
import com.callalin.activities.media.AlbumCoverSelectionActivity
import com.callalin.activities.premium.UpgradeActivity
import com.callalin.info.MediaFileInfo
import com.callalin.provider.domain.DirectoryInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import repository.FileRepository
import java.io.File

/** The album detail as the album home opens it: an album "Trips" with sub-album "Beach". */
@RunWith(RobolectricTestRunner::class)
class DirectoryDetailTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val cr get() = context.contentResolver
    private val trips = DirectoryInfo(directoryName = "Trips", dirId = "d1", directoryType = "GALLERY")
    private lateinit var scenario: ActivityScenario<DirectoryDetailComposeActivity>

    private fun media(name: String) = MediaFileInfo().apply {
        path = File(context.cacheDir, name).apply { writeText(name) }.absolutePath
        this.name = name
    }

    private fun open(files: Int = 3) {
        val db = DirectoryRepository2.getInstance()
        db.saveDirectory(cr, trips, true)
        db.saveDirectory(cr, DirectoryInfo(directoryName = "Beach", dirId = "d2", parentDirId = "d1", directoryType = "GALLERY"), true)
        db.saveDirectory(cr, DirectoryInfo(directoryName = "Pets", dirId = "d3", directoryType = "GALLERY"), true)
        runBlocking { FileRepository().hideFiles(context, "d1", (1..files).map { media("a$it.jpg") }) }
        scenario = ActivityScenario.launch(Intent(context, DirectoryDetailComposeActivity::class.java).putExtra("dir_info", trips))
        rule.waitUntil(5000) { rule.onAllNodes(hasText("Beach")).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun nextStarted(): Intent {
        rule.waitForIdle()
        return shadowOf(context as android.app.Application).nextStartedActivity!!
    }

    private fun answer(request: Intent, data: Intent?) {
        scenario.onActivity { shadowOf(it).receiveResult(request, Activity.RESULT_OK, data) }
        rule.waitForIdle()
    }

    private fun filesIn(dirId: String) = FileDbHelper.getInstance().queryFilesInDir(cr, dirId)

    private fun selectAll() {
        rule.onNodeWithText("Select").performClick()
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("3 of 3 selected").assertExists()
    }

    private fun albumMenu(entry: String) {
        rule.onNodeWithText("Beach").performTouchInput { longClick() }
        rule.waitForIdle()
        rule.onNodeWithText(entry).performClick()
        rule.waitForIdle()
    }

    @Test
    fun selectedFilesMoveToThePickedAlbum() {
        open()
        selectAll()
        rule.onNodeWithText("Move").performClick()
        val picker = nextStarted()
        assertEquals(ComposeCustomDirPickerActivity::class.java.name, picker.component?.className)
        answer(picker, Intent().putExtra("dir_id", "d3").putExtra("dir_name", "Pets"))
        rule.waitUntil(5000) { filesIn("d3").size == 3 }
        assertTrue(filesIn("d1").isEmpty())
    }

    @Test
    fun pickedMediaIsAddedToTheAlbum() {
        open()
        rule.onNodeWithContentDescription("Add").performClick()
        rule.onNodeWithText("Add from gallery").performClick()
        val pick = nextStarted()
        assertEquals("com.callalin.activities.media.MediaSelectionActivity", pick.component?.className)
        val session = MediaListStore.storeMediaList(listOf(media("b1.jpg"), media("b2.jpg")))
        answer(pick, Intent().putExtra("selected_media_session_id", session))
        rule.waitUntil(5000) { filesIn("d1").size == 5 }
    }

    @Test
    fun aSubAlbumIsCreatedAndAnEmptyNameRefused() {
        open()
        rule.onNodeWithContentDescription("Add").performClick()
        rule.onNodeWithText("New album").performClick()
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText("The name can't be empty").assertExists()
        rule.onNodeWithTag("album_name").performTextInput("Snow")
        rule.onNodeWithText("OK").performClick()
        rule.waitUntil(5000) { rule.onAllNodes(hasText("Snow")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(listOf("Beach", "Snow"), DirectoryRepository2.getInstance().querySubDirectories(cr, "d1").map { it.directoryName }.sorted())
    }

    @Test
    fun aSubAlbumIsRenamed() {
        open()
        albumMenu("Rename")
        rule.onNodeWithTag("album_name").performTextReplacement("Sand")
        rule.onNodeWithText("OK").performClick()
        rule.waitUntil(5000) { DirectoryRepository2.getInstance().queryFolderById(cr, "d2")?.directoryName == "Sand" }
    }

    @Test
    fun aSubAlbumMovesButNeverIntoItself() {
        open()
        albumMenu("Move")
        val picker = nextStarted()
        assertEquals("d2", picker.getStringExtra("exclude_dir_id"))
        answer(picker, Intent().putExtra("dir_id", "d3").putExtra("dir_name", "Pets"))
        rule.waitUntil(5000) { DirectoryRepository2.getInstance().queryFolderById(cr, "d2")?.parentDirId == "d3" }
    }

    @Test
    fun lockingAnAlbumLeadsAFreeUserToTheUpgradePage() {
        open()
        albumMenu("Set password")
        assertEquals(UpgradeActivity::class.java.name, nextStarted().component?.className)
    }
}
