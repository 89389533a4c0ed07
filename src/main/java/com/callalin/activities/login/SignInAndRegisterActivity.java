package com.callalin.activities.login;

import android.view.WindowManager;

import com.callalin.activities.base.BaseActivity;
import com.zenvaro.terence.sneaker.R;

import app.helper.SneakerUtils;

public class SignInAndRegisterActivity extends BaseActivity {

    private String logTag = "SignInAndRegisterActivity";

    /**
     * This flag is static, so it is shared by every instance. While it is set, a new instance
     * finishes itself in initView() without showing any layout.
     */
    static boolean initialized = false;
    // Whether this instance is the one that set the flag.
    private boolean setFlag = false;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        SneakerUtils.logMessage(this.logTag, "initView");
        if (initialized) {
            finish();
        } else {
            setContentView(R.layout.activity_login_register);
            AccountInputFragment accountInputFragment =
                    new AccountInputFragment();
            SneakerUtils.showFragment(this, accountInputFragment, "");
            initialized = true;
            setFlag = true;
        }
    }

    @Override
    public void onBackPressed() {
        SneakerUtils.handleBackPressed(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void recycleData() {
        SneakerUtils.logMessage(this.logTag, "recycleData");
        // Clearing the flag lets the next instance show the layout and fragment again. An
        // instance that finished itself at once leaves it to the one that is shown.
        if (setFlag) initialized = false;
    }
}
