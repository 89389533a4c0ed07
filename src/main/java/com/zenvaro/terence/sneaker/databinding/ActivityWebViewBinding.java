package com.zenvaro.terence.sneaker.databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.databinding.DataBindingComponent;

import com.callalin.wiget.CustomActionBar;
import com.zenvaro.terence.sneaker.R;

/** The binding of activity_web_view.xml, as the data-binding compiler would write it (no variables). */
public class ActivityWebViewBinding extends NoVariableBinding {
    public final CustomActionBar actionBar;
    public final WebView webView;

    ActivityWebViewBinding(DataBindingComponent component, View root) {
        super(component, root);
        actionBar = root.findViewById(R.id.action_bar);
        webView = root.findViewById(R.id.web_view);
    }
}
