/*
 * Opens another user's profile while a second user is logged in, then files a report on the
 * profile's owner. carol is logged in first to get her uid, and dave is logged in after her. The
 * profile activity is launched with her uid as the chat_id extra, and the main thread is polled
 * until her nickname shows. Clicking report opens an alert dialog and one list item is chosen. The
 * test then checks the toast and the last report the server holds.
 */
package com.callalin.account

import android.content.Intent
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.callalin.activities.user.UserProfileActivity
import com.zenvaro.terence.sneaker.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

/** A profile loads by chat id, and a report on that user reaches the server. */
@RunWith(RobolectricTestRunner::class)
class UserProfileTest {
    private val server = StandIn.server

    @Test
    fun profileLoadsAndAReportIsAccepted() {
        val other = StandIn.logIn("carol@example.com")
        StandIn.logIn("dave@example.com")
        val intent = Intent(ApplicationProvider.getApplicationContext(), UserProfileActivity::class.java)
            .putExtra("chat_id", other.uid.toString())
        val activity = Robolectric.buildActivity(UserProfileActivity::class.java, intent).setup().get()
        assertTrue(StandIn.awaitMain { activity.requireViewById<TextView>(R.id.nickNameText).text.toString() == "carol" })

        activity.requireViewById<TextView>(R.id.reportText).performClick()
        assertTrue(StandIn.awaitMain { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        (ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog).listView.performItemClick(null, 1, 1)
        assertTrue(StandIn.awaitMain { StandIn.lastToast() == "Report sent, thank you" })
        val report = server.reports().last()
        assertEquals(other.uid.toString(), report.get("reporteeUid").asString)
        assertEquals("Abusive content", report.getAsJsonObject("reportInfo").get("reportContent").asString)
    }
}
