package com.callalin.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.callalin.application.SneakerApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.server.VaultStandInServer
import java.io.File
import java.time.Duration

/**
 * Starts the app as Android would: the launcher entry of the app's own manifest, then every
 * activity that gets started, printing each one's name and texts and saving a screenshot under
 * target/screens, with the stand-in server (stubs/src/test) beside it. Run by the README's start
 * command; not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStarter {

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<SneakerApplication>()
        // the app's server is the stand-in, on a free loopback port (the device id the requests
        // carry is left unset by Robolectric's device)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        VaultStandInServer.ensureStarted()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val entry = app.packageManager.queryIntentActivities(launch, 0).first().activityInfo
        var next: Intent? = Intent(launch).setClassName(app, entry.targetActivity ?: entry.name)
        val screens = File("target/screens").apply { mkdirs() }
        var step = 0
        while (next != null && step < 8) {
            step++
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            val controller = Robolectric.buildActivity(type, next).setup().visible()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            val activity = controller.get()
            println("[$step] ${type.name}")
            texts(activity.window.decorView).distinct().forEach { println("    $it") }
            val file = File(screens, "%02d-%s.png".format(step, type.simpleName))
            file.outputStream().use { screenshot(activity.window.decorView).compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("    screenshot: ${file.absolutePath}")
            next = StartFlowTest.nextStarted(activity, 4000)
        }
    }

    private fun texts(view: View): List<String> = when {
        view is ViewRootForTest -> semanticsTexts(view.semanticsOwner.unmergedRootSemanticsNode)
        view is TextView && view.isShown -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun semanticsTexts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap { semanticsTexts(it) }

    private fun screenshot(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
