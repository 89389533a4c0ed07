package com.callalin.account

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.callalin.activities.chat.BottlePickFragment
import com.zenvaro.terence.sneaker.R
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The bottle tab shows the pick and throw counts the server gives. */
@RunWith(RobolectricTestRunner::class)
class BottlePickFragmentTest {
    init {
        StandIn.server
    }

    private val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val fragment = BottlePickFragment()

    @Test
    fun countsFromTheServerShow() {
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val pick = fragment.requireView().requireViewById<TextView>(R.id.tvPickBadge)
        val throwBadge = fragment.requireView().requireViewById<TextView>(R.id.tvThrowBadge)
        assertTrue(StandIn.awaitMain { pick.text.toString() == "3" && throwBadge.text.toString() == "2" })
        assertTrue(pick.isShown && throwBadge.isShown)
    }

    @Test
    fun countsArrivingAfterTheTabIsSwappedOutTouchNothing() {
        // what would end the app on a device: an error the answer's handler throws on the main thread
        val thrown = mutableListOf<Throwable>()
        RxJavaPlugins.setErrorHandler { thrown.add(it) }
        try {
            host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            val main = shadowOf(Looper.getMainLooper())
            main.idle()
            val deadline = System.currentTimeMillis() + 5000
            while (main.isIdle && System.currentTimeMillis() < deadline) Thread.sleep(10)
            // the answer waits on the main thread while the tab is swapped out, as a pager does
            host.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
            main.idle()
            assertEquals(emptyList<Throwable>(), thrown)
        } finally {
            RxJavaPlugins.reset()
        }
    }
}
