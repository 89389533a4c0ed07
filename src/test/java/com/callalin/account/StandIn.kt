package com.callalin.account

import android.os.Looper
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import app.api.ApiClient
import app.helper.SneakerUtils
import app.helper.UserHelper
import com.callalin.entity.request.SendCodeRequest
import com.callalin.entity.request.UserCheckCodeRequest
import com.callalin.entity.response.UserInfo
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.server.VaultStandInServer
import java.time.Duration

/** The stand-in server for these tests, and a user who logged in through the app's own client. */
object StandIn {
    val server: VaultStandInServer
        get() {
            // the device's id, which Robolectric's device leaves unset; the requests carry it
            val resolver = ApplicationProvider.getApplicationContext<android.content.Context>().contentResolver
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
            return VaultStandInServer.ensureStarted()
        }

    fun logIn(account: String): UserInfo {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val api = ApiClient.getApiService()
        api.sendCheckCode(SneakerUtils.attachCommonParams(context, SendCodeRequest().apply { this.account = account }) as SendCodeRequest).execute()
        val request = UserCheckCodeRequest().apply { this.account = account; checkCode = server.lastCode(account) }
        val user = api.loginOrRegByCheckCode(SneakerUtils.attachCommonParams(context, request) as UserCheckCodeRequest).execute().body()!!.data
        UserHelper.saveUserInfo(context, user)
        return user
    }

    /** The text of the last toast (the app's toasts carry their own view). */
    fun lastToast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<android.widget.TextView>(com.zenvaro.terence.sneaker.R.id.tv_message)?.text?.toString()

    /** Runs the main looper until [done] holds (the stand-in answers on its own threads). */
    fun awaitMain(done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(10)
        }
        return done()
    }
}
