/*
 * Looks up five views in the source view by resource id and stores them in the target activity's
 * fields. It also wires a debounced click on the buy-premium text to the activity's
 * onViewClicked(). unbind() undoes this by clearing those fields and removing the click listener.
 * unbind() works only once; after it clears the target reference, a second call throws.
 */
package com.callalin.activities.ad;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sneakergif.secretgallery.R;

public class IntermediateAdActivity_ViewBinding implements Unbinder {
  private IntermediateAdActivity target;

  /**
   * Kept only so unbind() can detach the click listener from the same view it was set on.
   */
  private View buyPremiumView;

  @UiThread
  public IntermediateAdActivity_ViewBinding(final IntermediateAdActivity target, View source) {
    this.target = target;

    target.splashContainer = Utils.findRequiredViewAsType(source, R.id.splash_container, "field 'splashContainer'", FrameLayout.class);
    // One lookup serves both the field and the listener; the message names both, so a missing view
    // reports what needed it.
    View view = Utils.findRequiredView(source, R.id.tvBuyPremium, "field 'tvBuyPremium' and method 'onViewClicked'");
    target.tvBuyPremium = Utils.castView(view, R.id.tvBuyPremium, "field 'tvBuyPremium'", TextView.class);
    buyPremiumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.splashMain = Utils.findRequiredViewAsType(source, R.id.splash_main, "field 'splashMain'", RelativeLayout.class);
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.ivLogo, "field 'ivLogo'", ImageView.class);
    target.layoutAppName = Utils.findRequiredViewAsType(source, R.id.layout_app_name, "field 'layoutAppName'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IntermediateAdActivity target = this.target;
    // A null target means unbind() already ran, so a repeated call fails here instead of failing
    // later on the nulled view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.splashContainer = null;
    target.tvBuyPremium = null;
    target.splashMain = null;
    target.ivLogo = null;
    target.layoutAppName = null;

    // Removing the listener stops the view from holding the anonymous listener, which captures the
    // target activity.
    buyPremiumView.setOnClickListener(null);
    buyPremiumView = null;
  }
}
