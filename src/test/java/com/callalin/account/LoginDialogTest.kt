package com.callalin.account

import android.app.Activity
import android.widget.EditText
import app.helper.UserHelper
import com.callalin.activities.login.LoginDialog
import com.zenvaro.terence.sneaker.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Log in by code: the code the stand-in sent logs the user in; a wrong one is refused. */
@RunWith(RobolectricTestRunner::class)
class LoginDialogTest {
    private val server = StandIn.server

    @Before
    fun loggedOut() {
        // Each test starts logged out, so the isLoggedIn checks reflect only this flow.
        UserHelper.logout(null)
    }

    @Test
    fun theCodeSentLogsInAndAWrongCodeIsRefused() {
        val dialog = Robolectric.buildActivity(LoginDialog::class.java).setup().get()
        dialog.requireViewById<EditText>(R.id.etAccount).setText("amy@example.com")
        dialog.requireViewById<android.view.View>(R.id.btnSend).performClick()
        // Waits until the server holds a code and the send button is disabled, so the dialog has
        // reacted to the send before any code is typed.
        assertTrue(StandIn.awaitMain { server.lastCode("amy@example.com") != null && dialog.requireViewById<android.view.View>(R.id.btnSend).isEnabled.not() })
        val code = server.lastCode("amy@example.com")!!

        // Any code other than the real one will do; 111111 is used only when the sent code happens
        // to be 000000.
        val wrong = if (code == "000000") "111111" else "000000"
        dialog.requireViewById<EditText>(R.id.etCheckCode).setText(wrong)
        dialog.requireViewById<android.view.View>(R.id.btnVerify).performClick()
        assertTrue(StandIn.awaitMain { StandIn.lastToast() == "wrong check code" })
        assertFalse(UserHelper.isLoggedIn())
        assertFalse(dialog.isFinishing)

        dialog.requireViewById<EditText>(R.id.etCheckCode).setText(code)
        dialog.requireViewById<android.view.View>(R.id.btnVerify).performClick()
        assertTrue(StandIn.awaitMain { dialog.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).resultCode)
        assertTrue(UserHelper.isLoggedIn())
        assertEquals("amy@example.com", UserHelper.getUserInfo(null)?.account)
    }
}
