/*
 * Connects DirectoryDetailActivity to its layout: the constructor looks up each view by id, checks
 * its type, stores it in the activity's field, and gives each clickable view a listener that
 * forwards to the activity's onViewClicked. Each of the eight clickable views is also kept in a
 * private field of this object, because unbind must remove their listeners after the activity's
 * fields are set to null. The constructor is annotated for the UI thread and must run before
 * unbind, and unbind may run only once; a second call throws IllegalStateException.
 */
package com.callalin.activities.dir;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.nightonke.boommenu.BoomMenuButton;
import com.callalin.wiget.CustomTextView;
import com.sneakergif.secretgallery.R;

public class DirectoryDetailActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; unbind sets this to null, which is how a repeated unbind is
   * detected.
   */
  private DirectoryDetailActivity target;

  /**
   * This and the seven View fields below hold the clickable views themselves, so unbind can detach
   * their listeners even after the activity's fields are cleared; ivEditView has no matching
   * activity field.
   */
  private View ibExitEditView;

  private View tvUnlockView;

  private View tvMoveView;

  private View tvDeleteView;

  private View ivShareView;

  private View ivBackView;

  private View ivCloudView;

  private View ivEditView;

  @UiThread
  public DirectoryDetailActivity_ViewBinding(final DirectoryDetailActivity target, View source) {
    this.target = target;

    // Reused for every view that needs a click listener: it is first found as a plain View, then
    // cast for the activity's field and stored for unbind.
    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.expandedImage = Utils.findRequiredViewAsType(source, R.id.expandedImage, "field 'expandedImage'", ImageView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarLayout = Utils.findRequiredViewAsType(source, R.id.toolbarLayout, "field 'toolbarLayout'", CollapsingToolbarLayout.class);
    target.appBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBar'", AppBarLayout.class);
    target.bmb = Utils.findRequiredViewAsType(source, R.id.bmb, "field 'bmb'", BoomMenuButton.class);
    // The description names both the field and the method and is used in the error raised when no
    // view has this id.
    view = Utils.findRequiredView(source, R.id.ibExitEdit, "field 'ibExitEdit' and method 'onViewClicked'");
    target.ibExitEdit = Utils.castView(view, R.id.ibExitEdit, "field 'ibExitEdit'", ImageButton.class);
    ibExitEditView = view;
    // DebouncingOnClickListener ignores repeat clicks that come right after one it has handled, so
    // a quick double tap reaches onViewClicked once; since every listener here calls that same
    // method, it must tell the views apart by the id of v.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // tvCount is typed as the app's CustomTextView, so the layout must declare that class at this
    // id or the type check fails.
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tvCount, "field 'tvCount'", CustomTextView.class);
    target.layoutHint = Utils.findRequiredViewAsType(source, R.id.layoutHint, "field 'layoutHint'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tvUnlock, "field 'tvUnlock' and method 'onViewClicked'");
    target.tvUnlock = Utils.castView(view, R.id.tvUnlock, "field 'tvUnlock'", TextView.class);
    tvUnlockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvMove, "field 'tvMove' and method 'onViewClicked'");
    target.tvMove = Utils.castView(view, R.id.tvMove, "field 'tvMove'", TextView.class);
    tvMoveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvDelete, "field 'tvDelete' and method 'onViewClicked'");
    target.tvDelete = Utils.castView(view, R.id.tvDelete, "field 'tvDelete'", TextView.class);
    tvDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivShare, "field 'ivShare' and method 'onViewClicked'");
    target.ivShare = Utils.castView(view, R.id.ivShare, "field 'ivShare'", ImageView.class);
    ivShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.layoutAction = Utils.findRequiredViewAsType(source, R.id.layoutAction, "field 'layoutAction'", RelativeLayout.class);
    target.cbSelectAll = Utils.findRequiredViewAsType(source, R.id.cbSelectAll, "field 'cbSelectAll'", MaterialCheckBox.class);
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tvState, "field 'tvState'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivCloud, "field 'ivCloud' and method 'onViewClicked'");
    target.ivCloud = Utils.castView(view, R.id.ivCloud, "field 'ivCloud'", ImageView.class);
    ivCloudView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.layoutBmb = Utils.findRequiredViewAsType(source, R.id.layoutBmb, "field 'layoutBmb'", FrameLayout.class);
    target.tvLoading = Utils.findRequiredViewAsType(source, R.id.tvLoading, "field 'tvLoading'", TextView.class);
    // ivEdit gets only a listener and no activity field, so after binding the view is reachable
    // here only through ivEditView.
    view = Utils.findRequiredView(source, R.id.ivEdit, "method 'onViewClicked'");
    ivEditView = view;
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
    // Copied to a local so the field can be set to null first; any later unbind then finds null
    // and throws instead of clearing twice.
    DirectoryDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to every bound view, so the activity no longer points at
    // views from this layout.
    target.recyclerView = null;
    target.expandedImage = null;
    target.toolbar = null;
    target.toolbarLayout = null;
    target.appBar = null;
    target.bmb = null;
    target.ibExitEdit = null;
    target.tvCount = null;
    target.layoutHint = null;
    target.tvUnlock = null;
    target.tvMove = null;
    target.tvDelete = null;
    target.ivShare = null;
    target.layoutAction = null;
    target.cbSelectAll = null;
    target.tvState = null;
    target.ivBack = null;
    target.ivCloud = null;
    target.layoutBmb = null;
    target.tvLoading = null;

    // Listeners are removed through this object's own fields because the activity's fields were
    // just cleared; each listener captures the activity, so removing it also drops the views'
    // references to the activity.
    ibExitEditView.setOnClickListener(null);
    ibExitEditView = null;
    tvUnlockView.setOnClickListener(null);
    tvUnlockView = null;
    tvMoveView.setOnClickListener(null);
    tvMoveView = null;
    tvDeleteView.setOnClickListener(null);
    tvDeleteView = null;
    ivShareView.setOnClickListener(null);
    ivShareView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivCloudView.setOnClickListener(null);
    ivCloudView = null;
    ivEditView.setOnClickListener(null);
    ivEditView = null;
  }
}
