package com.callalin.account

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.callalin.activities.chat.BottlePickFragment
import com.zenvaro.terence.sneaker.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The bottle tab shows the pick and throw counts the server gives. */
@RunWith(RobolectricTestRunner::class)
class BottlePickFragmentTest {
    init {
        StandIn.server
    }

    @Test
    fun countsFromTheServerShow() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = BottlePickFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val pick = fragment.requireView().requireViewById<TextView>(R.id.tvPickBadge)
        val throwBadge = fragment.requireView().requireViewById<TextView>(R.id.tvThrowBadge)
        assertTrue(StandIn.awaitMain { pick.text.toString() == "3" && throwBadge.text.toString() == "2" })
        assertTrue(pick.isShown && throwBadge.isShown)
    }
}
