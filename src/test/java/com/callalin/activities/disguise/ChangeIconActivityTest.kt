/*
 * Checks that picking a disguise in the icon list and confirming the dialog enables that launcher
 * alias, disables the splash alias and closes the screen.
 */
package com.callalin.activities.disguise

import android.content.ComponentName
import android.content.pm.PackageManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.zenvaro.terence.sneaker.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Choosing a disguise makes its alias the launcher entry in place of the splash alias. */
@RunWith(RobolectricTestRunner::class)
class ChangeIconActivityTest {
    @Test
    fun choosingADisguiseSwitchesTheLauncherAlias() {
        val activity = Robolectric.buildActivity(ChangeIconActivity::class.java).setup().get()
        val list = activity.requireViewById<RecyclerView>(R.id.recycler_view)
        // The list is measured and laid out by hand. Without this no view holders are bound, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0)
        // 4000 pixels is tall enough for position 4 to be laid out and bound.
        list.layout(0, 0, 1080, 4000)
        // header, current (the splash alias), header, then fake, calculator, ...
        list.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()

        val pm = activity.packageManager
        // Reads the enabled state of an activity alias under the app's package name.
        fun state(alias: String) = pm.getComponentEnabledSetting(ComponentName(activity, "com.zenvaro.terence.sneaker.$alias"))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("calculator"))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("splash"))
        assertTrue(activity.isFinishing)
    }
}
