/*
 * Looks up CameraActivity's six views by resource id and assigns them to its fields. It routes
 * debounced clicks on four of them (the switch, Return, Take and OK views) to onViewClicked(View).
 * Each click passes the clicked view, so its id selects the action. unbind() clears the fields and
 * detaches every listener it set; once the target is cleared, a second call throws.
 */
package com.callalin.activities.camera;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.otaliastudios.cameraview.CameraView;
import com.callalin.wiget.TypeButton;
import com.zenvaro.terence.sneaker.R;

public class CameraActivity_ViewBinding implements Unbinder {
  private CameraActivity target;

  /**
   * The four view fields exist only so unbind() can remove the listeners from the exact views they
   * were set on.
   */
  private View imageSwitchView;

  private View btnReturnView;

  private View btnTakeView;

  private View btnOKView;

  @UiThread
  public CameraActivity_ViewBinding(final CameraActivity target, View source) {
    this.target = target;

    target.cameraView = Utils.findRequiredViewAsType(source, R.id.camera, "field 'cameraView'", CameraView.class);
    // One lookup serves both the field and the listener, and the error text names both in case the
    // id is missing.
    View view = Utils.findRequiredView(source, R.id.imageSwitch, "field 'imageSwitch' and method 'onViewClicked'");
    target.imageSwitch = Utils.castView(view, R.id.imageSwitch, "field 'imageSwitch'", ImageView.class);
    imageSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.imagePreview = Utils.findRequiredViewAsType(source, R.id.imagePreview, "field 'imagePreview'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnReturn, "field 'btnReturn' and method 'onViewClicked'");
    target.btnReturn = Utils.castView(view, R.id.btnReturn, "field 'btnReturn'", TypeButton.class);
    btnReturnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnTake, "field 'btnTake' and method 'onViewClicked'");
    target.btnTake = Utils.castView(view, R.id.btnTake, "field 'btnTake'", Button.class);
    btnTakeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // This listener on OK reaches onViewClicked(), which ignores btnOK. CameraActivity overwrites
    // it with its own listener after each capture.
    view = Utils.findRequiredView(source, R.id.btnOK, "field 'btnOK' and method 'onViewClicked'");
    target.btnOK = Utils.castView(view, R.id.btnOK, "field 'btnOK'", TypeButton.class);
    btnOKView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraActivity target = this.target;
    // A null target means the bindings were already released, so a repeated unbind() fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cameraView = null;
    target.imageSwitch = null;
    target.imagePreview = null;
    target.btnReturn = null;
    target.btnTake = null;
    target.btnOK = null;

    // Listeners are detached so the views no longer hold closures that capture the activity.
    imageSwitchView.setOnClickListener(null);
    imageSwitchView = null;
    btnReturnView.setOnClickListener(null);
    btnReturnView = null;
    btnTakeView.setOnClickListener(null);
    btnTakeView = null;
    btnOKView.setOnClickListener(null);
    btnOKView = null;
  }
}
