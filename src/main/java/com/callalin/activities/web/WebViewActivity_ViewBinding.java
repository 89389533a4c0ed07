/*
 * Ties a WebViewActivity to views in its layout: the constructor finds the web view and custom
 * action bar under the given root and writes them into the activity's fields, and unbind clears
 * those fields again.
 */
package com.callalin.activities.web;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.callalin.wiget.CustomActionBar;
import com.sneakergif.secretgallery.R;

public class WebViewActivity_ViewBinding implements Unbinder {
    private WebViewActivity target;

    @UiThread
    public WebViewActivity_ViewBinding(WebViewActivity webViewActivity, View view) {
        this.target = webViewActivity;
        webViewActivity.webView = Utils.findRequiredViewAsType(view, R.id.wv_web_view, "field 'webView'", WebView.class);
        webViewActivity.mActionBar = Utils.findRequiredViewAsType(view, com.tianmu.R.id.action_bar, "field 'mActionBar'", CustomActionBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WebViewActivity webViewActivity = this.target;
        // A null target means unbind already ran, so a second call throws instead of silently
        // passing.
        if (webViewActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        webViewActivity.webView = null;
        webViewActivity.mActionBar = null;
    }
}
