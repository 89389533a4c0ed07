package com.callalin.activities.web

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import app.api.ApiConstants
import com.zenvaro.terence.sneaker.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The in-app browser opens the page it is started with, as SneakerUtils.openWebPage starts it. */
@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private val url = ApiConstants.BASE_URL + "faq_zh.html"
    private val answers = mutableListOf<List<Uri>?>()

    private fun open(): WebViewActivity = Robolectric.buildActivity(
        WebViewActivity::class.java,
        Intent(ApplicationProvider.getApplicationContext(), WebViewActivity::class.java).putExtra("url", url)
    ).setup().get()

    @Test
    fun opensThePageOfItsUrl() {
        assertEquals(url, shadowOf(open().requireViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    /**
     * The page's file input asks for a capture of [accept] while the camera permission is not yet
     * granted; the user grants it, and the camera app is what starts next.
     */
    private fun captureAfterTheGrant(activity: WebViewActivity, accept: String, action: String): Intent {
        val camera = ComponentName("com.example.camera", "com.example.camera.Capture")
        shadowOf(activity.packageManager).addActivityIfNotPresent(camera)
        shadowOf(activity.packageManager).addIntentFilterForActivity(camera, IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf(accept)
            override fun isCaptureEnabled() = true
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent()
        }
        val webView = activity.requireViewById<WebView>(R.id.web_view)
        val chooser = ValueCallback<Array<Uri>> { answers.add(it?.toList()) }
        assertTrue(shadowOf(webView).webChromeClient.onShowFileChooser(webView, chooser, params))
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivity.action)
        assertNull("nothing else starts before the grant", shadowOf(activity).peekNextStartedActivity())
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions.single())
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        return shadowOf(activity).nextStartedActivity.also { assertEquals(action, it.action) }
    }

    /** One test, as FileProvider keeps the roots of the first test's folders for the whole run. */
    @Test
    fun aPhotoOrAVideoCapturedAfterTheCameraGrantReachesThePage() {
        val first = open()
        val photo = captureAfterTheGrant(first, "image/*", MediaStore.ACTION_IMAGE_CAPTURE)
        // the camera writes to the file it was given and sends no data back
        shadowOf(first).receiveResult(photo, Activity.RESULT_OK, null)
        assertEquals(listOf(listOf(photo.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))), answers)

        // a video input opens no file picker beside the permission request
        shadowOf(first.application).denyPermissions(Manifest.permission.CAMERA)
        val second = open()
        val capture = captureAfterTheGrant(second, "video/*", MediaStore.ACTION_VIDEO_CAPTURE)
        val video = Uri.parse("content://com.example.camera/video/1")
        shadowOf(second).receiveResult(capture, Activity.RESULT_OK, Intent().setData(video))
        assertEquals(listOf(video), answers.last())
    }
}
