/*
 * Looks up the verify screen's views in an inflated layout, stores them in the fragment's fields,
 * and sends clicks on the back layout, the resend text and the help text to the fragment's single
 * onViewClicked(View) handler. The constructor does all of the binding at once. Later, unbind
 * nulls those fields and detaches the three listeners, so the expected order is to construct and
 * then unbind exactly once.
 */
package com.callalin.activities.login;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalimao.corelibrary.VerificationCodeInput;
import com.callalin.wiget.CustomTextView;
import com.sneakergif.secretgallery.R;

public class AccountVerifyFragment_ViewBinding implements Unbinder {
  private AccountVerifyFragment target;

  private View layoutBackView;

  private View tvResendView;

  /**
   * The help view has no fragment field, so this is its only reference, and unbind needs it to
   * remove the listener.
   */
  private View tvHelpView;

  @UiThread
  public AccountVerifyFragment_ViewBinding(final AccountVerifyFragment target, View source) {
    this.target = target;

    View view;
    // If the id is missing from the layout, ButterKnife raises an error whose text is this
    // description. A layout change that drops the view therefore fails here at binding time, not
    // later at first use.
    view = Utils.findRequiredView(source, R.id.layout_back, "field 'layoutBack' and method 'onViewClicked'");
    target.layoutBack = Utils.castView(view, R.id.layout_back, "field 'layoutBack'", LinearLayout.class);
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All three listeners pass the clicked view through, so the one handler receives the view
        // it needs to tell the sources apart.
        target.onViewClicked(v);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", CustomTextView.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", CustomTextView.class);
    target.verificationCodeInput = Utils.findRequiredViewAsType(source, R.id.verificationCodeInput, "field 'verificationCodeInput'", VerificationCodeInput.class);
    view = Utils.findRequiredView(source, R.id.tv_resend, "field 'tvReSend' and method 'onViewClicked'");
    target.tvReSend = Utils.castView(view, R.id.tv_resend, "field 'tvReSend'", CustomTextView.class);
    tvResendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Only a listener is bound here, with no typed field on the fragment.
    view = Utils.findRequiredView(source, R.id.tv_help, "method 'onViewClicked'");
    tvHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountVerifyFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding can be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutBack = null;
    target.tvTitle = null;
    target.tvHint = null;
    target.verificationCodeInput = null;
    target.tvReSend = null;

    // Each anonymous listener holds the fragment through the captured final target, so removing
    // them stops the views from pointing back at it after unbinding.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
    tvResendView.setOnClickListener(null);
    tvResendView = null;
    tvHelpView.setOnClickListener(null);
    tvHelpView = null;
  }
}
