package com.callalin.activities.web

import android.content.Intent
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import app.api.ApiConstants
import com.zenvaro.terence.sneaker.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The in-app browser opens the page it is started with, as SneakerUtils.openWebPage starts it. */
@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    @Test
    fun opensThePageOfItsUrl() {
        val url = ApiConstants.BASE_URL + "faq_zh.html"
        val intent = Intent(ApplicationProvider.getApplicationContext(), WebViewActivity::class.java).putExtra("url", url)
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()

        assertEquals(url, shadowOf(activity.requireViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }
}
