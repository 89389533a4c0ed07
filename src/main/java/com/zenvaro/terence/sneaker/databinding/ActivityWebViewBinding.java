package com.zenvaro.terence.sneaker.databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.callalin.wiget.CustomActionBar;
import com.zenvaro.terence.sneaker.R;

/** The binding of activity_web_view.xml, as the data-binding compiler would write it (no variables). */
public class ActivityWebViewBinding extends ViewDataBinding {
    public final CustomActionBar actionBar;
    public final WebView webView;

    ActivityWebViewBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        actionBar = root.findViewById(R.id.action_bar);
        webView = root.findViewById(R.id.web_view);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
