/*
 * Maps this app's layouts to their binding classes in both directions. getLayoutId turns a root
 * view's tag into a layout id, and getDataBinder turns that id into a new binding over the
 * inflated root. Both methods check the same seven layouts. Any other layout gives null or 0.
 */
package com.zenvaro.terence.sneaker.databinding;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenvaro.terence.sneaker.R;

/**
 * Layout id to binding class, for the layouts whose screens are in the app: what the data-binding
 * compiler would generate for them. Each layout's root carries the tag "layout/NAME_0".
 */
public class AppBindingMapper extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // activity_user_profile gets the class that observes the activity's fields; every other
        // layout here gets a binding with no variables.
        if (layoutId == R.layout.layout_splash_minimal) {
            return new LayoutSplashMinimalBinding(component, view);
        }
        if (layoutId == R.layout.activity_web_view) {
            return new ActivityWebViewBinding(component, view);
        }
        if (layoutId == R.layout.activity_change_icon) {
            return new ActivityChangeIconBinding(component, view);
        }
        if (layoutId == R.layout.layout_tool_bar) {
            // layout_tool_bar is also mapped on its own, apart from the tool bar that
            // ActivityChangeIconBinding builds directly from its title_bar view.
            return new LayoutToolBarBinding(component, view);
        }
        if (layoutId == R.layout.activity_login_dialog) {
            return new ActivityLoginDialogBinding(component, view);
        }
        if (layoutId == R.layout.activity_user_profile) {
            return new ActivityUserProfileBindingImpl(component, view);
        }
        if (layoutId == R.layout.activity_media_preview) {
            return new ActivityMediaPreviewBinding(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Layouts inflated as several root views are not handled here: every such request gets
        // null.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Tags must match exactly: "layout/activity_web_view_0" gives activity_web_view, while
        // "layout/activity_web_view_1" falls through to 0.
        if ("layout/layout_splash_minimal_0".equals(tag)) {
            return R.layout.layout_splash_minimal;
        }
        if ("layout/activity_web_view_0".equals(tag)) {
            return R.layout.activity_web_view;
        }
        if ("layout/activity_change_icon_0".equals(tag)) {
            return R.layout.activity_change_icon;
        }
        if ("layout/layout_tool_bar_0".equals(tag)) {
            return R.layout.layout_tool_bar;
        }
        if ("layout/activity_login_dialog_0".equals(tag)) {
            return R.layout.activity_login_dialog;
        }
        if ("layout/activity_user_profile_0".equals(tag)) {
            return R.layout.activity_user_profile;
        }
        if ("layout/activity_media_preview_0".equals(tag)) {
            return R.layout.activity_media_preview;
        }
        // 0 is never a valid resource id, so it marks an unknown tag.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // There are no binding variables whose names could be reported.
        return null;
    }
}
