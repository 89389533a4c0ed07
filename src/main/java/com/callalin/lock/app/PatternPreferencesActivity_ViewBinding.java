/*
 * Ties a PatternPreferencesActivity to its toolbar views: the constructor finds the back icon,
 * title and toolbar under the given root, stores them in the activity's fields and sends clicks on
 * the first two to onViewClicked. Unbind clears the fields, detaches both listeners and may run
 * only once.
 */
package com.callalin.lock.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sneakergif.secretgallery.R;

public class PatternPreferencesActivity_ViewBinding implements Unbinder {
    private PatternPreferencesActivity target;
    /**
     * Kept here so unbind can still detach the click listener after the activity's own field has
     * been nulled.
     */
    private View ivBackView;
    private View toolbarTitleView;

    @UiThread
    public PatternPreferencesActivity_ViewBinding(final PatternPreferencesActivity patternPreferencesActivity, View view) {
        this.target = patternPreferencesActivity;
        // Looked up as a plain View so one instance serves both the typed field and the listener;
        // a missing id throws with the quoted description.
        View backView = Utils.findRequiredView(view, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
        patternPreferencesActivity.ivBack = Utils.castView(backView, R.id.iv_back, "field 'ivBack'", ImageView.class);
        this.ivBackView = backView;
        // The debouncing listener drops repeat clicks fired in quick succession, so rapid taps
        // reach onViewClicked once.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                patternPreferencesActivity.onViewClicked(v);
            }
        });
        View titleView = Utils.findRequiredView(view, R.id.toolbar_title, "field 'toolbarTitle' and method 'onViewClicked'");
        patternPreferencesActivity.toolbarTitle = Utils.castView(titleView, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        this.toolbarTitleView = titleView;
        titleView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                patternPreferencesActivity.onViewClicked(v);
            }
        });
        patternPreferencesActivity.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PatternPreferencesActivity patternPreferencesActivity = this.target;
        if (patternPreferencesActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        patternPreferencesActivity.ivBack = null;
        patternPreferencesActivity.toolbarTitle = null;
        patternPreferencesActivity.toolbar = null;
        // Removing the listeners stops the views from holding callbacks that reference the
        // activity after unbinding.
        this.ivBackView.setOnClickListener(null);
        this.ivBackView = null;
        this.toolbarTitleView.setOnClickListener(null);
        this.toolbarTitleView = null;
    }
}
