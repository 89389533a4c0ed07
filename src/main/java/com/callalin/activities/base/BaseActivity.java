package com.callalin.activities.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The activities' common frame: setTheme, then initData before initView in onCreate, recycleData in
 * onDestroy; a loading indicator; mActivity for listeners that need the activity.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public Activity mActivity;
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mActivity = this;
        setTheme();
        super.onCreate(savedInstanceState);
        initData();
        initView();
    }

    /** Applies a theme before the content is created; the manifest's theme by default. */
    protected void setTheme() {
    }

    protected abstract void initData();

    protected abstract void initView();

    protected abstract void recycleData();

    @Override
    protected void onDestroy() {
        if (loading != null) loading.dismiss();
        super.onDestroy();
        recycleData();
    }

    public String trim(TextView textView) {
        return textView.getText() == null ? "" : textView.getText().toString().trim();
    }

    @SuppressWarnings("deprecation")
    public void showLoading(boolean show) {
        if (show) {
            if (loading == null) {
                loading = new ProgressDialog(this);
                loading.setCancelable(false);
            }
            loading.show();
        } else if (loading != null) {
            loading.dismiss();
        }
    }
}
