/*
 * Binds the SD-card permission screen's hint text, image and OK button into the activity's fields,
 * and sends OK clicks to the activity's no-argument onViewClicked. Unbind reverses both, and it
 * may be called only once.
 */
package com.callalin.activities.permission;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callalin.wiget.CustomTextView;
import com.sneakergif.secretgallery.R;

public class RequestSdCardWritePermissionActivity_ViewBinding implements Unbinder {
  private RequestSdCardWritePermissionActivity target;

  private View btnOkView;

  @UiThread
  public RequestSdCardWritePermissionActivity_ViewBinding(
      final RequestSdCardWritePermissionActivity target, View source) {
    this.target = target;

    View view;
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", CustomTextView.class);
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'ivImage'", ImageView.class);
    // The button is kept both as a typed field on the activity and as btnOkView here, so unbind
    // can still remove its listener after the activity field is cleared.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onViewClicked'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", Button.class);
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is dropped because only this one view is wired to the handler.
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RequestSdCardWritePermissionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHint = null;
    target.ivImage = null;
    target.btnOk = null;

    btnOkView.setOnClickListener(null);
    btnOkView = null;
  }
}
