/*
 * Binds the operation-success screen's toolbar, hint texts, acknowledge button, alert area, back
 * image and ad container into the activity's fields. Clicks on the toolbar title and the
 * acknowledge button are routed to onViewClicked(View). Construction does every lookup at once.
 * Unbind nulls the eight fields and removes the two listeners, and a second unbind throws.
 */
package com.callalin.activities.result;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callalin.wiget.CustomTextView;
import com.sneakergif.secretgallery.R;

public class OperateSuccessActivity_ViewBinding implements Unbinder {
  private OperateSuccessActivity target;

  private View toolbarTitleView;

  private View tvIKnowView;

  @UiThread
  public OperateSuccessActivity_ViewBinding(final OperateSuccessActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle' and method 'onViewClicked'");
    target.toolbarTitle = Utils.castView(view, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    toolbarTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", CustomTextView.class);
    target.tvDoNotDelete = Utils.findRequiredViewAsType(source, R.id.tv_do_not_delete, "field 'tvDoNotDelete'", CustomTextView.class);
    view = Utils.findRequiredView(source, R.id.tv_i_know, "field 'tvIKnow' and method 'onViewClicked'");
    // The field is typed Button, so castView fails at bind time if the layout's view at this id is
    // not a Button.
    target.tvIKnow = Utils.castView(view, R.id.tv_i_know, "field 'tvIKnow'", Button.class);
    tvIKnowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // This lookup uses plain findRequiredView with no cast, so the field takes the view as a
    // generic View of any type.
    target.layoutAlert = Utils.findRequiredView(source, R.id.layout_alert, "field 'layoutAlert'");
    // This is bound as a field only; this class attaches no click listener to the back image.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.adContainer, "field 'adContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OperateSuccessActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitle = null;
    target.toolbar = null;
    target.tvHint = null;
    target.tvDoNotDelete = null;
    target.tvIKnow = null;
    target.layoutAlert = null;
    target.ivBack = null;
    target.adContainer = null;

    // Only the two clicked views were stored, so only they need their listeners cleared here.
    toolbarTitleView.setOnClickListener(null);
    toolbarTitleView = null;
    tvIKnowView.setOnClickListener(null);
    tvIKnowView = null;
  }
}
