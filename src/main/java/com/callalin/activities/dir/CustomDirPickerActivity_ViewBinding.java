/*
 * Connects CustomDirPickerActivity's fields to six views of its layout: the constructor finds each
 * by id, checks its type and assigns it, and unbind sets them all back to null. A lookup throws if
 * a required view is absent or has another type, and unbind throws if called a second time.
 */
package com.callalin.activities.dir;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sneakergif.secretgallery.R;

public class CustomDirPickerActivity_ViewBinding implements Unbinder {
  private CustomDirPickerActivity target;

  @UiThread
  public CustomDirPickerActivity_ViewBinding(CustomDirPickerActivity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rvDirectory = Utils.findRequiredViewAsType(source, R.id.rv_directory, "field 'rvDirectory'", RecyclerView.class);
    // rootView is kept as a plain View, so it is found without a type check.
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomDirPickerActivity target = this.target;
    // target is cleared before the fields, so a repeated unbind finds null and throws instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.toolbar = null;
    target.rvDirectory = null;
    target.rootView = null;
    target.tvState = null;
  }
}
