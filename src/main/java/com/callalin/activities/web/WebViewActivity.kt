/*
 * Shows the web page named by the "url" extra in a WebView under a custom action bar, and connects
 * the page's file inputs to the camera or the system picker. initView builds the layout, fits the
 * action bar below the status bar and loads the page, and recycleData tears the WebView down. A
 * file request from the page is kept in fileChooserCallback. It then goes either straight to a
 * picker or camera intent, or first through a camera permission request.
 * onRequestPermissionsResult and onActivityResult finish the flow, answer the callback with a Uri
 * or null, and clear it. Back steps through the page history before leaving the activity.
 */
package com.callalin.activities.web

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.DataBindingUtil
import com.zenvaro.terence.sneaker.R
import com.zenvaro.terence.sneaker.databinding.ActivityWebViewBinding
import com.callalin.activities.base.BaseActivity
import com.callalin.wiget.ActionBarListener
import com.callalin.wiget.ActionBarListenerAdapter
import java.io.File
import app.helper.FeatureFlagHelper
import app.helper.SneakerUtils
import app.helper.SystemBarHelper
import app.helper.ThemeHelper

class WebViewActivity : BaseActivity() {
    /**
     * Read from the intent in initData and loaded once by initView. It stays null or empty when
     * the extra is absent.
     */
    var mUrl: String? = null
    private val TAG = "WebViewActivity"
    private val REQUEST_CODE_RECORDER_VIDEO = 1002
    private val REQUEST_CODE_RECORD_IMAGE = 1003
    private val REQUEST_CODE_PICK_IMG = 1004
    private val REQUEST_VIDEO_PERMISSION = 1006
    private val REQUEST_PIC_PERMISSION = 1007
    /**
     * The page's pending file request. It is set by onShowFileChooser and stays non-null until a
     * result, a denial or a failed launch answers it and resets it to null.
     */
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Target of the photo capture, kept here because the capture result intent carries no Uri.
     */
    private var imageUri: Uri? = null
    private lateinit var binding: ActivityWebViewBinding
    /**
     * Unpadded action bar height and top padding. The insets listener adds the status bar to these
     * stored values, so repeated inset passes do not stack.
     */
    private var actionBarBaseHeightPx = 0
    private var actionBarBasePaddingTopPx = 0

    override fun initData() {
        mUrl = intent.getStringExtra("url")
    }

    // Grows the action bar by the status bar height so its content stays below the status bar.
    private fun applyStatusBarInsetsToActionBar() {
        // Captured only once. With a 168 px bar and a 72 px status bar, every pass sets 240 px
        // instead of growing further.
        if (actionBarBaseHeightPx == 0) {
            actionBarBaseHeightPx = binding.actionBar.layoutParams?.height ?: 0
        }
        actionBarBasePaddingTopPx = binding.actionBar.paddingTop
        ViewCompat.setOnApplyWindowInsetsListener(binding.actionBar) { view, insets ->
            val statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top

            val lp = view.layoutParams
            // A non-positive base, such as a wrap-content height, leaves the height alone and only
            // the padding grows.
            if (lp != null && actionBarBaseHeightPx > 0) {
                lp.height = actionBarBaseHeightPx + statusBarHeight
                view.layoutParams = lp
            }

            view.setPadding(
                view.paddingLeft,
                actionBarBasePaddingTopPx + statusBarHeight,
                view.paddingRight,
                view.paddingBottom
            )
            // Returned unconsumed, so child views still receive the same insets.
            insets
        }
        // Forces an inset pass so the listener runs even if insets were already dispatched before
        // it was set.
        ViewCompat.requestApplyInsets(binding.actionBar)
    }

    override fun initView() {
        // Must come first: every later step and recycleData go through binding.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_web_view)
        SystemBarHelper.configureSystemBars(window, !ThemeHelper.isDarkTheme())
        applyStatusBarInsetsToActionBar()
        binding.actionBar.setActionBarListener(mActionBarListener)
        // The WebView does not download files itself; any download link opens the browser hint
        // instead.
        binding.webView.setDownloadListener { url, _, _, _, _ ->
            showDownloadHint(url)
        }
        binding.webView.webChromeClient = webChromeClient
        binding.webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // The prefix also matches https. Other schemes go to openUrlIfResolvable, and its
                // result becomes the return value, where true keeps the WebView from loading the
                // URL itself.
                return if (url.startsWith("http")) {
                    super.shouldOverrideUrlLoading(view, url)
                } else {
                    SneakerUtils.openUrlIfResolvable(this@WebViewActivity, url)
                }
            }
        }

        val webSettings = binding.webView.settings
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.allowFileAccess = true
        webSettings.setAllowUniversalAccessFromFileURLs(false)
        webSettings.setAllowFileAccessFromFileURLs(false)
        webSettings.javaScriptEnabled = true
        WebView.setWebContentsDebuggingEnabled(false)
        // isEmpty treats both null and an empty string as absent, which makes the later non-null
        // assertion hold.
        if (!TextUtils.isEmpty(mUrl)) {
            SneakerUtils.logMessage(TAG, " url =$mUrl")
            binding.webView.loadUrl(mUrl!!)
        } else {
            SneakerUtils.logMessage(TAG, " url is empty")
        }
    }

    override fun recycleData() {
        // Loading is stopped before destroy, since the WebView cannot be used after destroy.
        binding.webView.stopLoading()
        binding.webView.destroyDrawingCache()
        binding.webView.destroy()
        binding.actionBar.setActionBarListener(null)
    }

    /**
     * navi2 calls BaseActivity's back directly and skips the web history, while navi1 goes through
     * the override below, which steps back in the history first.
     */
    var mActionBarListener: ActionBarListener = object : ActionBarListenerAdapter() {
        override fun onNavi2Click(v: View) {
            SneakerUtils.logMessage(TAG, "onNavi2Click")
            super@WebViewActivity.onBackPressed()
        }

        override fun onMenu2Click(v: View) {
            SneakerUtils.logMessage(TAG, "onMenu2Click")
            binding.webView.reload()
        }

        override fun onNavi1Click(v: View) {
            SneakerUtils.logMessage(TAG, "onNavi1Click")
            onBackPressed()
        }
    }

    private val webChromeClient: WebChromeClient = object : WebChromeClient() {
        // Mirrors each page title into the action bar.
        override fun onReceivedTitle(view: WebView, title: String) {
            binding.actionBar.setTitle(title)
        }

        // Video types record or pick a video, image types capture or pick an image, anything else opens a generic picker.
        override fun onShowFileChooser(
            webView: WebView,
            valueCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            SneakerUtils.logMessage(TAG, "onShowFileChooser ")
            // These come from the page's file input: capture reflects its capture attribute, and
            // acceptTypes holds its accept list. With accept "video/mp4,image/png", the video
            // branch wins because video types are checked first.
            val capture = fileChooserParams.isCaptureEnabled
            val acceptTypes = fileChooserParams.acceptTypes
            if (acceptTypes != null && acceptTypes.isNotEmpty()) {
                for (type in acceptTypes) {
                    // Only the first video type is acted on.
                    if (type.contains("video")) {
                        if (capture) {
                            // Stored before the permission check, so either the permission result
                            // or the activity result can answer it later.
                            fileChooserCallback = valueCallback
                            checkCameraPermission()
                            return true
                        } else {
                            fileChooserCallback = valueCallback
                            // Video picks reuse the pick code, so onActivityResult takes their Uri
                            // from the returned intent.
                            pickFile("video/*", REQUEST_CODE_PICK_IMG)
                            return true
                        }
                    }
                }
                if (acceptTypes.any { it.contains("image") }) {
                    if (capture) {
                        // As for video: the permission result handler takes over when the
                        // permission is still to be granted.
                        fileChooserCallback = valueCallback
                        captureImageFromCamera()
                        return true
                    } else {
                        pickFile("image/*", REQUEST_CODE_PICK_IMG)
                        fileChooserCallback = valueCallback
                        return true
                    }
                } else {
                    pickFile("*/*", REQUEST_CODE_PICK_IMG)
                    fileChooserCallback = valueCallback
                    return true
                }
            }
            // An empty or missing accept list falls back to WebChromeClient's default handling.
            return super.onShowFileChooser(webView, valueCallback, fileChooserParams)
        }
    }

    /**
     * Returns false after requesting the camera permission. The outcome then arrives in
     * onRequestPermissionsResult under REQUEST_PIC_PERMISSION, which starts the capture on a
     * grant. checkSelfPermission needs API 23.
     */
    @SuppressLint("CheckResult")
    @RequiresApi(api = 23)
    private fun captureImageFromCamera(): Boolean {
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            FeatureFlagHelper.requestPermission(
                this@WebViewActivity, FeatureFlagHelper.Permission.CAMERA, REQUEST_PIC_PERMISSION
            )
            return false
        } else {
            startTakePicture()
            return true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than OK, such as a cancel, answers the page with null.
        if (resultCode == Activity.RESULT_OK) {
            var uri: Uri? = null
            if (requestCode == REQUEST_CODE_PICK_IMG) {
                uri = data?.data
            } else if (requestCode == REQUEST_CODE_RECORD_IMAGE) {
                // A capture given EXTRA_OUTPUT writes to imageUri and returns no data, so the
                // stored Uri is used.
                uri = imageUri
            } else if (requestCode == REQUEST_CODE_RECORDER_VIDEO) {
                uri = data?.data
            }
            if (fileChooserCallback != null) {
                if (uri != null) {
                    fileChooserCallback!!.onReceiveValue(arrayOf(uri))
                } else {
                    // An OK result without a Uri, or one with an unknown request code, still
                    // answers the page, with null.
                    fileChooserCallback!!.onReceiveValue(null)
                }
                // Cleared so a later result cannot answer the same request twice.
                fileChooserCallback = null
            }
        } else {
            if (fileChooserCallback != null) {
                fileChooserCallback!!.onReceiveValue(null)
                fileChooserCallback = null
            }
        }
    }

    private fun pickFile(fileType: String, requestCode: Int) {
        // GET_CONTENT with CATEGORY_OPENABLE asks only for content that can be opened as a stream.
        // createChooser always shows the app chooser under the "select" title.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = fileType
        val chooser = Intent.createChooser(intent, getString(R.string.select))
        startActivityForResult(chooser, requestCode)
    }

    private fun showDownloadHint(url: String) {
        // Offers to open the download URL outside the app. The activity finishes only when the URL
        // was actually opened.
        SneakerUtils.showSimpleDialog(
            mActivity,
            R.string.hello,
            getString(R.string.open_browser_hint)
        ) { _, _ ->
            if (SneakerUtils.openUrlIfResolvable(this@WebViewActivity, url)) {
                finish()
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun checkCameraPermission(): Boolean {
        // Only CAMERA is checked before recording. The outcome of a request arrives under
        // REQUEST_VIDEO_PERMISSION.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            FeatureFlagHelper.requestPermission(
                this@WebViewActivity, FeatureFlagHelper.Permission.CAMERA, REQUEST_VIDEO_PERMISSION
            )
            return false
        } else {
            startRecordVideo()
            return true
        }
    }

    private fun startRecordVideo() {
        // Each recording gets a new cache file named by the current time in milliseconds, such as
        // <millis>.mp4.
        val recordFile =
            File(getExternalCacheDir(), System.currentTimeMillis().toString() + ".mp4")
        val captureIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)

        // The camera app writes through a content Uri from the app's FileProvider, not through a
        // raw file path.
        val uri = FileProvider.getUriForFile(
            this,
            packageName + ".provider",
            recordFile
        )
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // When no camera app can handle the intent or it fails to start, the page's chooser is
        // answered with null.
        if (captureIntent.resolveActivity(packageManager) != null) {
            try {
                startActivityForResult(captureIntent, REQUEST_CODE_RECORDER_VIDEO)
                return
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        // Reached both when no app resolves the intent and when the launch throws.
        fileChooserCallback?.onReceiveValue(null)
        fileChooserCallback = null
    }

    private fun startTakePicture() {
        val output =
            File(getExternalCacheDir(), System.currentTimeMillis().toString() + ".jpg")
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The same authority as the video one: the app declares one provider.
        imageUri = FileProvider.getUriForFile(
            this,
            packageName + ".provider",
            output
        )
        // Photos are written to imageUri, which onActivityResult reads back under
        // REQUEST_CODE_RECORD_IMAGE.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (captureIntent.resolveActivity(packageManager) != null) {
            try {
                startActivityForResult(captureIntent, REQUEST_CODE_RECORD_IMAGE)
                return
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        // As for video, the page's request is closed with null when the camera cannot be started.
        fileChooserCallback?.onReceiveValue(null)
        fileChooserCallback = null
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_VIDEO_PERMISSION) {
            // Only one permission is requested per code, so the first result decides; an
            // interrupted request brings none and counts as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecordVideo()
            } else {
                if (fileChooserCallback != null) {
                    fileChooserCallback!!.onReceiveValue(null)
                    fileChooserCallback = null
                }
            }
        } else if (requestCode == REQUEST_PIC_PERMISSION) {
            // Same rule as for video, starting a photo capture on a grant.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startTakePicture()
            } else {
                if (fileChooserCallback != null) {
                    fileChooserCallback!!.onReceiveValue(null)
                    fileChooserCallback = null
                }
            }
        }
    }

    override fun onBackPressed() {
        // Steps back through the page history first and leaves the activity only when there is
        // none.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
