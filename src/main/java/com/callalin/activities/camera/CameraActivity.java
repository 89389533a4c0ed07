/*
 * Full-screen camera screen that takes a photo, shows it as a preview, and on confirmation writes
 * it to a cache file. It then finishes with RESULT_OK and the file's absolute path under
 * "photo_take_path". initView() binds the views, starts in camera mode and registers the listener.
 * It then attaches the camera to the lifecycle or asks for the CAMERA permission, whose result is
 * handled in onRequestPermissionsResult(). The previewShown flag, set by showPhotoPreview() and
 * resetToCamera(), decides whether Back returns to the camera or leaves.
 */
package com.callalin.activities.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.CameraOptions;
import com.callalin.activities.base.BaseActivity;
import com.callalin.wiget.TypeButton;
import com.zenvaro.terence.sneaker.R;

import common.view.screen.metrics.util.ScreenUtils;
import app.helper.FeatureFlagHelper;
import app.helper.SneakerUtils;

import java.io.File;

/**
 * 此界面用于拍摄照片
 */
public class CameraActivity extends BaseActivity {
    @BindView(R.id.camera)
    CameraView cameraView;
    @BindView(R.id.imageSwitch)
    ImageView imageSwitch;
    @BindView(R.id.imagePreview)
    ImageView imagePreview;
    @BindView(R.id.btnReturn)
    TypeButton btnReturn;
    @BindView(R.id.btnTake)
    Button btnTake;
    @BindView(R.id.btnOK)
    TypeButton btnOK;

    /**
     * Used only as the log tag when the picture format is logged.
     */
    private String tag = "CameraActivity2";


    /**
     * Shared by requestPermissions() and onRequestPermissionsResult() so the result can be matched
     * to this request.
     */
    private final int requestCode = 1001;


    /**
     * True while a captured photo is on screen instead of the live camera.
     */
    private boolean previewShown = false;

    @Override
    protected void setTheme() {
    }

    @Override
    protected void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        setContentView(R.layout.activity_camera);
        // Binding must follow setContentView(), or the fields used just below would still be null.
        ButterKnife.bind(this);
        btnOK.setVisibility(View.GONE);
        btnReturn.setVisibility(View.GONE);
        btnTake.setVisibility(View.VISIBLE);
        imageSwitch.setVisibility(View.VISIBLE);
        imagePreview.setVisibility(View.GONE);
        cameraView.addCameraListener(cameraListener);
        // 动态权限申请
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            cameraView.setLifecycleOwner(this);
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, requestCode);
        }
    }

    @Override
    protected void initData() {
    }

    private void showPhotoPreview() {
        // Hides the camera controls, shows OK and Return, and disables the camera view while the
        // still image is shown.
        previewShown = true;
        btnTake.setVisibility(View.GONE);
        btnOK.setVisibility(View.VISIBLE);
        btnReturn.setVisibility(View.VISIBLE);
        cameraView.setVisibility(View.GONE);
        imageSwitch.setVisibility(View.GONE);
        cameraView.setEnabled(false);//停止预览
        imagePreview.setVisibility(View.VISIBLE);
    }

    private void resetToCamera() {
        previewShown = false;
        btnTake.setVisibility(View.VISIBLE);
        btnOK.setVisibility(View.GONE);
        btnReturn.setVisibility(View.GONE);
        imageSwitch.setVisibility(View.VISIBLE);
        // Clears the previous bitmap so the old photo is not kept while the camera is back on
        // screen.
        imagePreview.setImageBitmap(null);
        cameraView.setVisibility(View.VISIBLE);
        cameraView.setEnabled(true);
        imagePreview.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // In preview, Back discards the photo and returns to the camera instead of closing the
        // screen.
        if (previewShown) {
            this.resetToCamera();
        } else {
            finish();
        }
    }

    CameraListener cameraListener = new CameraListener() {
        @Override
        public void onCameraOpened(@NonNull CameraOptions options) {
            super.onCameraOpened(options);
        }

        @Override
        public void onPictureTaken(@NonNull PictureResult result) {
            super.onPictureTaken(result);
            cameraView.setEnabled(false);
            // Replaces btnOK's listener on each capture, so OK always saves the latest result.
            // Before any capture, OK only reaches onViewClicked(), which has no case for it.
            btnOK.setOnClickListener(view -> savePictureOnOk(result, view));
            SneakerUtils.logMessage(tag, " format =" + result.getFormat());
            // Decodes the picture scaled to the screen's width and height, then shows it through
            // the callback.
            result.toBitmap(ScreenUtils.getWidth(mActivity), ScreenUtils.getHeight(mActivity),
                    bitmap -> showCapturedBitmap(bitmap));
        }
    };

    private void showCapturedBitmap(Bitmap bitmap) {
        showPhotoPreview();
        imagePreview.setImageBitmap(bitmap);
    }

    private void savePictureOnOk(PictureResult result, View v) {
        // The cache file is named after the current time in milliseconds, so each save gets a new
        // name.
        final File file = new File(this.getCacheDir(), String.valueOf(System.currentTimeMillis()));
        // Writing is asynchronous; the screen finishes only from the callback, after toFile() has
        // run.
        result.toFile(file,savedFile -> saveAndReturn(file,savedFile));
    }

    private void saveAndReturn(File file, File savedFile) {
        // The returned path is the file that was requested, built before the write began.
        String filePath = file.getAbsolutePath();
        Intent intent = new Intent();
        intent.putExtra("photo_take_path", filePath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The parameter hides the field of the same name, so the field is read through this.
        if (requestCode == this.requestCode) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cameraView.setLifecycleOwner(this);
            } else {
                SneakerUtils.showToast(this, this.getString(R.string.permission_not_granted));
                // On denial, a toast is shown and the helper asks for the camera permission again
                // with the same request code.
                FeatureFlagHelper.instance.requestPermission(this, FeatureFlagHelper.Permission.CAMERA, this.requestCode);
            }
        }
    }

    @OnClick({R.id.btnReturn, R.id.btnTake, R.id.imageSwitch})
    public void onViewClicked(View view) {
        // The clicked view's id picks the action; btnOK is not handled here because its listener
        // is replaced after a capture.
        switch (view.getId()) {
            case R.id.btnReturn:
                this.resetToCamera();
                break;
            case R.id.btnTake:
                cameraView.takePicture();
                break;
            case R.id.imageSwitch:
                cameraView.toggleFacing();
                break;
        }
    }

    @Override
    protected void recycleData() {

    }
}
