package com.callalin.activities.camera

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.PictureFormat
import com.otaliastudios.cameraview.engine.CameraEngine
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File

/** Take a photo, see it, OK: the screen returns the path of a file holding the shot. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraActivityTest {
    @Test
    fun okReturnsThePathOfTheTakenPhoto() {
        val activity = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        activity.btnTake.performClick()

        // No camera here: the device answers the shot through the view's engine callback with a JPEG.
        val jpeg = ByteArrayOutputStream().also {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        val shot = PictureResult.Stub::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        shot.data = jpeg
        shot.format = PictureFormat.JPEG
        val device = CameraView::class.java.getDeclaredField("mCameraCallbacks").apply { isAccessible = true }
            .get(activity.cameraView) as CameraEngine.Callback
        device.dispatchOnPictureTaken(shot)

        awaitMain { activity.imagePreview.visibility == View.VISIBLE }
        activity.btnOK.performClick()
        awaitMain { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val path = shadowOf(activity).resultIntent.getStringExtra("photo_take_path")!!
        assertArrayEquals(jpeg, File(path).readBytes())
    }

    /** The library decodes and writes on its own thread and answers on the main one. */
    private fun awaitMain(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
