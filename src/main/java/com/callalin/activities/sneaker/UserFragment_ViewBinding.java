/*
 * Wires a fragment's views from a given view tree onto its fields and sends taps on fifteen of
 * them to the fragment's onViewClicked(View). The constructor walks the ids in a fixed order.
 * Views without a listener are found and cast in one step. Clickable views are found, cast, saved
 * in a private field of this binding and given a debouncing listener. The layout_qq view also
 * triggers the fragment's no-argument onViewClicked, and layout_privacy gets a listener but no
 * fragment field. Unbind reverses both halves: it nulls every fragment field, then detaches and
 * drops each saved listener view.
 */
package com.callalin.activities.sneaker;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callalin.wiget.CustomTextView;
import com.sneakergif.secretgallery.R;

public class UserFragment_ViewBinding implements Unbinder {
  private UserFragment target;

  /**
   * Each of the fifteen View fields from here down holds a view that received a click listener,
   * kept so unbind can remove it. They are written only in the constructor and cleared only in
   * unbind.
   */
  private View tvNameView;

  private View layoutInviteView;

  private View layoutBinView;

  private View layoutPremiumView;

  private View layoutPolicyView;

  private View ivHeadView;

  private View layoutSettingView;

  private View tvEditView;

  private View tvGetNowView;

  private View layoutFindView;

  private View layoutNotLostView;

  private View layoutQqView;

  private View layoutThemeView;

  private View layoutBadgeView;

  /**
   * Has no counterpart among the fragment's fields, so this reference is the only way unbind can
   * reach the layout_privacy listener.
   */
  private View layoutPrivacyView;

  @UiThread
  public UserFragment_ViewBinding(UserFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView followed by castView, rather than findRequiredViewAsType, because the
    // uncast View is also needed for the saved reference and the listener. A view of the wrong
    // type makes castView throw.
    view = Utils.findRequiredView(source, R.id.tv_name, "field 'tvName' and method 'onViewClicked'");
    target.tvName = Utils.castView(view, R.id.tv_name, "field 'tvName'", CustomTextView.class);
    tvNameView = view;
    // Every listener here passes the tapped view, so the fragment's single onViewClicked(View) is
    // told which of the fifteen views fired. The debouncing base class ignores clicks until it
    // re-enables itself on the main thread, so a rapid second tap does not reach the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The view with id layout_fingerprint fills the layoutInvite field, and it is the view
    // onViewClicked receives for this row.
    view = Utils.findRequiredView(source, R.id.layout_fingerprint, "field 'layoutInvite' and method 'onViewClicked'");
    target.layoutInvite = Utils.castView(view, R.id.layout_fingerprint, "field 'layoutInvite'", RelativeLayout.class);
    layoutInviteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_bin, "field 'layoutBin' and method 'onViewClicked'");
    target.layoutBin = Utils.castView(view, R.id.layout_bin, "field 'layoutBin'", RelativeLayout.class);
    layoutBinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Views bound with a single typed lookup, like this and the next five, get no listener and
    // keep no extra reference, since unbind has nothing to detach from them.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", RelativeLayout.class);
    target.ivPattern = Utils.findRequiredViewAsType(source, R.id.iv_pattern, "field 'ivPattern'", ImageView.class);
    target.ivFingerprint = Utils.findRequiredViewAsType(source, R.id.iv_fingerprint, "field 'ivFingerprint'", ImageView.class);
    target.ivQq = Utils.findRequiredViewAsType(source, R.id.iv_qq, "field 'ivQq'", ImageView.class);
    target.ivPro = Utils.findRequiredViewAsType(source, R.id.ivPro, "field 'ivPro'", ImageView.class);
    target.tvPro = Utils.findRequiredViewAsType(source, R.id.tvPro, "field 'tvPro'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layoutPremium, "field 'layoutPremium' and method 'onViewClicked'");
    target.layoutPremium = Utils.castView(view, R.id.layoutPremium, "field 'layoutPremium'", RelativeLayout.class);
    layoutPremiumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.ivPolicy = Utils.findRequiredViewAsType(source, R.id.iv_policy, "field 'ivPolicy'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_policy, "field 'layoutPolicy' and method 'onViewClicked'");
    target.layoutPolicy = Utils.castView(view, R.id.layout_policy, "field 'layoutPolicy'", RelativeLayout.class);
    layoutPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_head, "field 'ivHead' and method 'onViewClicked'");
    target.ivHead = Utils.castView(view, R.id.iv_head, "field 'ivHead'", ImageView.class);
    ivHeadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.ivSetting = Utils.findRequiredViewAsType(source, R.id.iv_setting, "field 'ivSetting'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_setting, "field 'layoutSetting' and method 'onViewClicked'");
    target.layoutSetting = Utils.castView(view, R.id.layout_setting, "field 'layoutSetting'", RelativeLayout.class);
    layoutSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.ivTheme = Utils.findRequiredViewAsType(source, R.id.iv_theme, "field 'ivTheme'", ImageView.class);
    target.ivAlter = Utils.findRequiredViewAsType(source, R.id.iv_alter, "field 'ivAlter'", ImageView.class);
    target.ivPrivacy = Utils.findRequiredViewAsType(source, R.id.iv_privacy, "field 'ivPrivacy'", ImageView.class);
    target.ivFind = Utils.findRequiredViewAsType(source, R.id.iv_find, "field 'ivFind'", ImageView.class);
    target.tvUserId = Utils.findRequiredViewAsType(source, R.id.tvUserId, "field 'tvUserId'", CustomTextView.class);
    target.ivTrophy = Utils.findRequiredViewAsType(source, R.id.ivTrophy, "field 'ivTrophy'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tvEdit, "field 'tvEdit' and method 'onViewClicked'");
    target.tvEdit = Utils.castView(view, R.id.tvEdit, "field 'tvEdit'", TextView.class);
    tvEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.ivBadge = Utils.findRequiredViewAsType(source, R.id.ivBadge, "field 'ivBadge'", ImageView.class);
    target.tvPremiumType = Utils.findRequiredViewAsType(source, R.id.tvPremiumType, "field 'tvPremiumType'", TextView.class);
    target.tvHintInfo = Utils.findRequiredViewAsType(source, R.id.tvHintInfo, "field 'tvHintInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvGetNow, "field 'tvGetNow' and method 'onViewClicked'");
    target.tvGetNow = Utils.castView(view, R.id.tvGetNow, "field 'tvGetNow'", TextView.class);
    tvGetNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_find, "field 'layoutFind' and method 'onViewClicked'");
    target.layoutFind = Utils.castView(view, R.id.layout_find, "field 'layoutFind'", RelativeLayout.class);
    layoutFindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_not_lost, "field 'layoutNotLost' and method 'onViewClicked'");
    target.layoutNotLost = Utils.castView(view, R.id.layout_not_lost, "field 'layoutNotLost'", RelativeLayout.class);
    layoutNotLostView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Bound as a TextView, so a different view type under this id throws at bind time.
    target.ivFeedBackDot = Utils.findRequiredViewAsType(source, R.id.ivFeedBackDot, "field 'ivFeedBackDot'", TextView.class);
    // This view feeds two handlers, which is why the error description lists onViewClicked twice.
    view = Utils.findRequiredView(source, R.id.layout_qq, "field 'layoutQq', method 'onViewClicked', and method 'onViewClicked'");
    target.layoutQq = Utils.castView(view, R.id.layout_qq, "field 'layoutQq'", RelativeLayout.class);
    layoutQqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Within one debounced tap the view-taking overload runs first, then the no-argument one.
        target.onViewClicked(clickedView);
        target.onViewClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_theme, "field 'layoutTheme' and method 'onViewClicked'");
    target.layoutTheme = Utils.castView(view, R.id.layout_theme, "field 'layoutTheme'", RelativeLayout.class);
    layoutThemeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Cast to FrameLayout, unlike the RelativeLayout rows, so the layout must declare that type
    // under layoutBadge.
    view = Utils.findRequiredView(source, R.id.layoutBadge, "field 'layoutBadge' and method 'onViewClicked'");
    target.layoutBadge = Utils.castView(view, R.id.layoutBadge, "field 'layoutBadge'", FrameLayout.class);
    layoutBadgeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The description names only the method because no fragment field takes this view. It is
    // stored solely so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.layout_privacy, "method 'onViewClicked'");
    layoutPrivacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserFragment target = this.target;
    // Reading target into a local and nulling the field first makes a second call fail here.
    // Without this guard, that call would reach the saved views, which are already null, and throw
    // a NullPointerException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are null, the fragment no longer holds the views; code in the fragment that reads
    // these fields after unbind gets null.
    target.tvName = null;
    target.layoutInvite = null;
    target.layoutBin = null;
    target.toolbar = null;
    target.ivPattern = null;
    target.ivFingerprint = null;
    target.ivQq = null;
    target.ivPro = null;
    target.tvPro = null;
    target.layoutPremium = null;
    target.ivPolicy = null;
    target.layoutPolicy = null;
    target.ivHead = null;
    target.ivSetting = null;
    target.layoutSetting = null;
    target.ivTheme = null;
    target.ivAlter = null;
    target.ivPrivacy = null;
    target.ivFind = null;
    target.tvUserId = null;
    target.ivTrophy = null;
    target.tvEdit = null;
    target.ivBadge = null;
    target.tvPremiumType = null;
    target.tvHintInfo = null;
    target.tvGetNow = null;
    target.layoutFind = null;
    target.layoutNotLost = null;
    target.ivFeedBackDot = null;
    target.layoutQq = null;
    target.layoutTheme = null;
    target.layoutBadge = null;

    // Listeners are detached through the saved references rather than the fragment fields, which
    // were nulled above and, for layout_privacy, never existed. Removing each listener also drops
    // its captured reference to the fragment.
    tvNameView.setOnClickListener(null);
    tvNameView = null;
    layoutInviteView.setOnClickListener(null);
    layoutInviteView = null;
    layoutBinView.setOnClickListener(null);
    layoutBinView = null;
    layoutPremiumView.setOnClickListener(null);
    layoutPremiumView = null;
    layoutPolicyView.setOnClickListener(null);
    layoutPolicyView = null;
    ivHeadView.setOnClickListener(null);
    ivHeadView = null;
    layoutSettingView.setOnClickListener(null);
    layoutSettingView = null;
    tvEditView.setOnClickListener(null);
    tvEditView = null;
    tvGetNowView.setOnClickListener(null);
    tvGetNowView = null;
    layoutFindView.setOnClickListener(null);
    layoutFindView = null;
    layoutNotLostView.setOnClickListener(null);
    layoutNotLostView = null;
    layoutQqView.setOnClickListener(null);
    layoutQqView = null;
    layoutThemeView.setOnClickListener(null);
    layoutThemeView = null;
    layoutBadgeView.setOnClickListener(null);
    layoutBadgeView = null;
    // After this last pair the binding holds neither views nor a target.
    layoutPrivacyView.setOnClickListener(null);
    layoutPrivacyView = null;
  }
}
