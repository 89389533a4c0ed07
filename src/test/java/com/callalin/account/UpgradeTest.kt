/*
 * Drives the paywall through a purchase attempt that is never paid, using the server and login
 * from StandIn. The test waits for the plan list to render, logs a user in, accepts the agreement,
 * picks the monthly plan and answers the pay-type screen with WeChat. It then pumps the main
 * looper until the failure toast appears. Finally it checks that the server holds exactly one
 * order for the month plan in state 0, that the same user is still logged in, and that neither
 * premium access nor the success text appears.
 */
package com.callalin.account

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import app.helper.AgreementPrefs
import app.helper.PremiumHelper
import app.helper.UserHelper
import com.callalin.activities.pay.SelectPayTypeActivity
import com.callalin.activities.premium.UpgradeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The paywall lists the stand-in's plans; an order placed there leaves the user unpaid. */
@RunWith(RobolectricTestRunner::class)
class UpgradeTest {
    private val server = StandIn.server

    @get:Rule
    val compose = createAndroidComposeRule<UpgradeActivity>()

    @Test
    fun plansFromTheServerAndAPlacedOrderStaysUnpaid() {
        // Plans load asynchronously, so the test waits up to five seconds for Lifetime before
        // asserting the other two entries.
        compose.waitUntil(5000) { compose.onAllNodesWithTextCount("Lifetime") > 0 }
        compose.onNodeWithText("1 month").assertExists()
        compose.onNodeWithText("1 year subscription").assertExists()

        val user = StandIn.logIn("bob@example.com")
        // The agreement is set before Continue is clicked, so its state is in place when the
        // purchase flow starts.
        AgreementPrefs.setAgreed(true, compose.activity)
        compose.onNodeWithText("1 month").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("Continue").performSemanticsAction(SemanticsActions.OnClick)
        val activity = compose.activity
        val pay = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SelectPayTypeActivity::class.java.name, pay.intent.component?.className)
        // The result is delivered once the UI is idle, so the activity-result callback runs as it
        // would after a real pick.
        compose.runOnIdle {
            shadowOf(activity).receiveResult(pay.intent, Activity.RESULT_OK, Intent().putExtra("pay_type_key", SelectPayTypeActivity.PAY_TYPE_WECHAT))
        }

        // the view model resumes on the main looper, the toast comes with the next frame
        compose.waitUntil(5000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            StandIn.lastToast() == "The payment was not completed"
        }
        // single() fails the test if the click produced no order or more than one.
        val order = server.ordersOf("bob@example.com").single()
        assertEquals("month", order.get("premiumTypeId").asString)
        assertEquals(0, order.get("state").asInt)
        assertTrue(UserHelper.isLoggedIn())
        assertEquals(user.uid, UserHelper.getUserInfo(null)?.uid)
        assertFalse(PremiumHelper.hasPremiumAccess(activity))
        compose.onNodeWithText("Payment received").assertDoesNotExist()
    }

    /**
     * Counts matches without asserting, so it can serve as a polling condition that stays false
     * until the plans render.
     */
    private fun androidx.compose.ui.test.junit4.AndroidComposeTestRule<*, *>.onAllNodesWithTextCount(text: String) =
        onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().size
}
