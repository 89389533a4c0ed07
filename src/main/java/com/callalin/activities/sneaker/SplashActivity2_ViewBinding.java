/*
 * Binds nine views from the given view tree onto the activity's fields and sends taps on
 * tvBuyPremium to the activity's no-argument onViewClicked. Each id is required, so a missing or
 * wrongly typed view throws from the constructor. Unbind then nulls the fields and detaches the
 * one listener, and the binding cannot be used again.
 */
package com.callalin.activities.sneaker;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callalin.wiget.CustomTextView;
import com.sneakergif.secretgallery.R;

public class SplashActivity2_ViewBinding implements Unbinder {
  private SplashActivity2 target;

  /**
   * Kept apart from target.tvBuyPremium so unbind can still detach the listener after the activity
   * fields are nulled.
   */
  private View buyPremiumView;

  @UiThread
  public SplashActivity2_ViewBinding(SplashActivity2 target, View source) {
    this.target = target;

    View view;
    target.tvAppName = Utils.findRequiredViewAsType(source, R.id.tv_app_name, "field 'tvAppName'", CustomTextView.class);
    target.layoutAppName = Utils.findRequiredViewAsType(source, R.id.layout_app_name, "field 'layoutAppName'", LinearLayout.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", CustomTextView.class);
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.ivLogo, "field 'ivLogo'", ImageView.class);
    target.appLogo = Utils.findRequiredViewAsType(source, R.id.app_logo, "field 'appLogo'", ImageView.class);
    target.tvAppNameBig = Utils.findRequiredViewAsType(source, R.id.tvAppNameBig, "field 'tvAppNameBig'", TextView.class);
    // One lookup serves both the field and the click handler, so the error text names both.
    view = Utils.findRequiredView(source, R.id.tvBuyPremium, "field 'tvBuyPremium' and method 'onViewClicked'");
    target.tvBuyPremium = Utils.castView(view, R.id.tvBuyPremium, "field 'tvBuyPremium'", TextView.class);
    buyPremiumView = view;
    // The debouncing listener ignores taps until it re-enables itself on the main thread, so a
    // fast double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
    target.tvAppSlogan = Utils.findRequiredViewAsType(source, R.id.tvAppSlogan, "field 'tvAppSlogan'", TextView.class);
    // This lookup is not cast, so any View type with this id is accepted.
    target.layoutLogo = Utils.findRequiredView(source, R.id.layout_logo, "field 'layoutLogo'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAppName = null;
    target.layoutAppName = null;
    target.tvTime = null;
    target.ivLogo = null;
    target.appLogo = null;
    target.tvAppNameBig = null;
    target.tvBuyPremium = null;
    target.tvAppSlogan = null;
    target.layoutLogo = null;

    buyPremiumView.setOnClickListener(null);
    buyPremiumView = null;
  }
}
