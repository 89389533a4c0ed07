/*
 * Saves a running cloud follow-up snapshot through CloudFollowUpWorker before the home activity
 * starts. It then polls until the banner built from that snapshot appears. The 2, 5 and 40 passed
 * to JobSnapshot show up as 2/5 and 40% in the expected text.
 */
package com.callalin.album

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.callalin.activities.sneaker.NewHomeActivity
import com.callalin.service.CloudFollowUpWorker
import job.JobSnapshot
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The album home shows the cloud follow-up the worker left on disk when it opens. */
@RunWith(RobolectricTestRunner::class)
class AlbumFollowUpBannerTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun aStoredRunningFollowUpShowsItsBanner() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Saved before launch, so the home screen has to find it on disk when it opens.
        CloudFollowUpWorker.saveSnapshot(context, JobSnapshot("running", "unhide", "a1", "ORIGINAL", 2, 5, 40, 1, 0, 4, 0L, emptyList()))
        ActivityScenario.launch(NewHomeActivity::class.java).use {
            rule.waitUntil(10_000) {
                // Advances the paused main looper on each poll so the activity's loading and
                // composition can proceed.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                rule.onAllNodesWithText("Unhiding cloud files 2/5  40%").fetchSemanticsNodes().isNotEmpty()
            }
        }
    }
}
