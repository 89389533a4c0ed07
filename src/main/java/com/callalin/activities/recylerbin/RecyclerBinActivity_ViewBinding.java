/*
 * Wires the recycler bin screen's toolbar, count and selection controls, list, action bar and
 * state text into the activity's fields. Clicks on five of them (toolbar title, exit-edit button,
 * recover, delete and back) go to one onViewClicked(View) handler. The other views get a field but
 * no listener from this class. The constructor binds everything at once, and unbind later nulls
 * the twelve fields and detaches the five listeners. Unbind must be called only once.
 */
package com.callalin.activities.recylerbin;

import android.view.View;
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

import com.google.android.material.checkbox.MaterialCheckBox;
import com.callalin.wiget.CustomTextView;
import com.sneakergif.secretgallery.R;

public class RecyclerBinActivity_ViewBinding implements Unbinder {
  private RecyclerBinActivity target;

  /**
   * There is one stored view per clicked control, five in all, matching the five listeners. They
   * are kept apart from the activity fields so unbind can still reach them after those fields are
   * nulled.
   */
  private View toolbarTitleView;

  private View ibExitEditView;

  private View tvRecoverView;

  private View tvDeleteView;

  private View ivBackView;

  @UiThread
  public RecyclerBinActivity_ViewBinding(final RecyclerBinActivity target, View source) {
    this.target = target;

    View view;
    // This uses findRequiredView and then castView, rather than findRequiredViewAsType, because
    // the untyped view is also needed for the listener field. If the view in the layout has the
    // wrong type, castView fails with the field named in its message.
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
    view = Utils.findRequiredView(source, R.id.ib_exit_edit, "field 'ibExitEdit' and method 'onViewClicked'");
    target.ibExitEdit = Utils.castView(view, R.id.ib_exit_edit, "field 'ibExitEdit'", ImageButton.class);
    ibExitEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", CustomTextView.class);
    // The select-all checkbox is bound as a field only; this class attaches no click or check
    // listener to it.
    target.cbSelectAll = Utils.findRequiredViewAsType(source, R.id.cb_select_all, "field 'cbSelectAll'", MaterialCheckBox.class);
    target.layoutHint = Utils.findRequiredViewAsType(source, R.id.layout_hint, "field 'layoutHint'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // Recover and delete share the handler with the toolbar controls, so onViewClicked gets all
    // five sources and must branch on the view it is given.
    view = Utils.findRequiredView(source, R.id.tvRecover, "field 'tvRecover' and method 'onViewClicked'");
    target.tvRecover = Utils.castView(view, R.id.tvRecover, "field 'tvRecover'", TextView.class);
    tvRecoverView = view;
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
    target.layoutAction = Utils.findRequiredViewAsType(source, R.id.layout_action, "field 'layoutAction'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // This is the last lookup. Any id missing from the layout would already have stopped the
    // constructor, so once it returns every field is non-null.
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecyclerBinActivity target = this.target;
    // The null check makes a second unbind throw instead of quietly repeating the clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitle = null;
    target.toolbar = null;
    target.ibExitEdit = null;
    target.tvCount = null;
    target.cbSelectAll = null;
    target.layoutHint = null;
    target.recyclerView = null;
    target.tvRecover = null;
    target.tvDelete = null;
    target.layoutAction = null;
    target.ivBack = null;
    target.tvState = null;

    // The listeners capture the activity as the final target, so clearing them ends the views'
    // hold on the activity before the stored views are dropped too.
    toolbarTitleView.setOnClickListener(null);
    toolbarTitleView = null;
    ibExitEditView.setOnClickListener(null);
    ibExitEditView = null;
    tvRecoverView.setOnClickListener(null);
    tvRecoverView = null;
    tvDeleteView.setOnClickListener(null);
    tvDeleteView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
