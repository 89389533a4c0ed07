package com.callalin.activities.login

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import api.ApiClient
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.zenvaro.terence.sneaker.R
import com.zenvaro.terence.sneaker.databinding.ActivityLoginDialogBinding
import com.callalin.activities.base.BaseActivity
import com.callalin.entity.request.SendCodeRequest
import com.callalin.entity.request.UserCheckCodeRequest
import com.callalin.entity.response.ApiResponse
import com.callalin.entity.response.UserInfo
import com.callalin.service.InfoInitService
import com.callalin.wiget.CountDownButtonTimer
import listener.BaseCallback
import listener.SimpleTextWatcher
import manager.LoginManager
import java.util.HashMap
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import utils.AppUtils
import utils.EventUtils
import utils.JsonUtils
import utils.PreferenceUtils
import utils.UserUtils

class LoginDialog : BaseActivity(), View.OnClickListener {
    private lateinit var timer: CountDownButtonTimer
    private lateinit var mBinding: ActivityLoginDialogBinding

    /**
     * Spaces are stripped, and the account must then read as an email or a mobile number. Both
     * send and verify check this before anything else.
     */
    private val isInputValid: Boolean
        get() {
            val phoneNumber = trim(mBinding.etAccount)
            return AppUtils.isEmail(phoneNumber) || AppUtils.isMobile(phoneNumber)
        }

    override fun initData() {}
    override fun initView() {
        // This must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        mBinding = ActivityLoginDialogBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        // These window settings apply after the content is set: full width, content height,
        // centred, transparent background, so the layout shows as a floating dialog. Touching
        // outside finishes it.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.CENTER)
        window.setBackgroundDrawableResource(R.color.transparent)
        setFinishOnTouchOutside(true)
        // A countdown of 60000 ms with 1000 ms ticks is set up here. It is started only after the
        // server accepts a send request.
        timer = CountDownButtonTimer(mBinding.btnSend, 60000, 1000)
        mBinding.tvHelp.setOnClickListener(this)
        mBinding.btnVerify.setOnClickListener(this)
        mBinding.btnSend.setOnClickListener(this)
        mBinding.etCheckCode.addTextChangedListener(object : SimpleTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any edit to the code clears the error set by validateForm.
                if (mBinding.tilCheckCode.isErrorEnabled)
                    mBinding.tilCheckCode.isErrorEnabled = false
                // While the account is invalid, btnVerify keeps whatever enabled state it already
                // had.
                if (isInputValid) {
                    mBinding.btnVerify.isEnabled = s!!.isNotEmpty()
                }
            }
        })

    }

    override fun recycleData() {}
    override fun onClick(v: View?) {
        // The keyboard is hidden before any button handles the click.
        AppUtils.hideKeyboard(this, currentFocus)
        when (v?.id) {
            R.id.tvHelp -> showHelpDialog()
            R.id.btnSend ->
                when {
                    !isInputValid -> AppUtils.showToast(this, getString(R.string.format_not_right))
                    else ->
                        sendVerificationCode()
                }
            R.id.btnVerify ->
                when {
                    !isInputValid -> AppUtils.showToast(this, getString(R.string.format_not_right))
                    // When validateForm returns false it has already shown a toast or field error,
                    // so the click ends there.
                    validateForm() ->
                        verifyCode(trim(mBinding.etCheckCode))
                }
        }
    }

    // Removes every space, not only leading and trailing ones
    override fun trim(editText: TextView): String {
        var value = super.trim(editText)!!
        value = value.replace(" ", "")
        return value
    }

    private fun validateForm(): Boolean {
        AppUtils.hideKeyboard(mActivity, currentFocus)
        val account = trim(mBinding.etAccount)
        val code = trim(mBinding.etCheckCode)
        if (TextUtils.isEmpty(account)) {
            AppUtils.showToast(mActivity, getString(R.string.please_input_your_account))
            return false
        }
        if (!AppUtils.isValidCheckCode(code)) {
            mBinding.tilCheckCode.error = getString(R.string.regist_view_verification_code_prompt_text)
            mBinding.tilCheckCode.isErrorEnabled = true
            return false
        }
        return true
    }

    private fun reportError(requestJson: String, msg: String) {
        val map = HashMap<String, String>()
        map["request_json"] = requestJson
        map["error_msg"] = msg
        EventUtils.onEventWithParams("send_code_error", this, map)
    }

    private fun sendVerificationCode() {
        // This e() call is matched by d() in onFailed and onCodeSent whenever the dialog is still
        // alive.
        mBinding.btnSend.e()
        val account = trim(mBinding.etAccount)
        val loginParam = SendCodeRequest()
        loginParam.account = account
        AppUtils.logIn(this, loginParam)
        ApiClient.getApiService().sendCheckCode(loginParam).enqueue(SendCodeCallback(loginParam, this))
    }

    /**
     * The dialog is held explicitly because this class is nested rather than inner. The response
     * may arrive after the activity has closed, so UI steps first check AppUtils.isAlive.
     */
    private class SendCodeCallback(
        private val request: SendCodeRequest,
        private val dialog: LoginDialog
    ) : BaseCallback() {
        override fun onSuccess(response: Any?) {
            onCodeSent(response as ApiResponse<*>?)
        }

        override fun onFailed(code: Int, msg: String?) {
            if (AppUtils.isAlive(dialog)) {
                getBinding(dialog).btnSend.d()
                if (!AppUtils.isNetworkAvailable())
                    AppUtils.showHintDialog(
                        dialog, R.string.hint
                        , R.string.no_net_work_connection, null
                    )
                else {
                    AppUtils.showToast(dialog, msg)
                    val json = JsonUtils.toJson(request)
                    reportSendCodeError(dialog, json!!, msg!!)
                }
                EventUtils.onEvent("send_code_fail", dialog)
            }
        }

        /**
         * For a transport failure, the request JSON and the exception are reported and logged
         * without touching any views.
         */
        override fun onFailure(call: Call<Any?>, t: Throwable) {
            super.onFailure(call, t)
            val requestJson = JsonUtils.toJson(request)
            reportSendCodeError(dialog, requestJson!!, t.message!!)
            AppUtils.logException(requestJson, t)
        }

        protected fun onCodeSent(obj: ApiResponse<*>?) {
            if (AppUtils.isAlive(dialog)) {
                getBinding(dialog).btnSend.d()
                // The resend countdown starts only once the server has accepted the send.
                getTimer(dialog).start()
            }
        }
    }
    private fun verifyCode(checkCode: String?) {
        mBinding.btnVerify.e()
        val loginParam = UserCheckCodeRequest()
        loginParam.account = trim(mBinding.etAccount)
        loginParam.checkCode = checkCode
        AppUtils.logIn(this, loginParam)
        ApiClient.getApiService().loginOrRegByCheckCode(loginParam).enqueue(object : Callback<ApiResponse<UserInfo>> {

            override fun onResponse(call: Call<ApiResponse<UserInfo>>, response: Response<ApiResponse<UserInfo>>) {
                if (AppUtils.isAlive(this@LoginDialog)) {
                    getBinding(this@LoginDialog).btnVerify.d()
                    // Success needs a non-null body with isSuccess. Otherwise a null body shows
                    // the network message, and a failed body shows the server's msg.
                    if (response.body() != null && response.body()!!.isSuccess) {
                        val userInfo = response.body()!!.data as UserInfo
                        UserUtils.saveUserInfo(this@LoginDialog, userInfo)
                        val shouldHide =
                            PreferenceUtils.getInstance().getBoolean(getString(R.string.hide_in_back_activity_key),false)
                        if (shouldHide) {
                            AppUtils.hideInRecents(this@LoginDialog)
                        }
                        LoginManager.getInstance().onLogin(this@LoginDialog)
                        startService(Intent(this@LoginDialog, InfoInitService::class.java))
                        val data = Intent()
                        data.putExtra("login_info", userInfo)
                        // The caller receives the UserInfo under "login_info" with RESULT_OK.
                        // Event logging after finish still uses this activity object.
                        setResult(RESULT_OK, data)
                        finish()
                        EventUtils.onEvent("login_success", this@LoginDialog)
                        AppUtils.log("LoginDialog", "login success")
                    } else {
                        EventUtils.onEvent("check_code_fail", this@LoginDialog)
                        if (response.body() == null
                        ) AppUtils.showToast(this@LoginDialog, getString(R.string.network_not_good))
                     else AppUtils.showToast(this@LoginDialog, response.body()!!.msg)
                    }
                }
            }

            override fun onFailure(call: Call<ApiResponse<UserInfo>>, t: Throwable) {
                if (AppUtils.isAlive(this@LoginDialog)) {
                    getBinding(this@LoginDialog).btnVerify.d()
                    AppUtils.showToast(this@LoginDialog, getString(R.string.network_not_good))
                }
            }
        })
    }
    private fun showHelpDialog() {
        // The help text follows the account format: a mobile number gets the mobile help, and
        // anything else, including empty input, gets the mail help.
        AppUtils.showInfoDialog(
            this
            ,if (AppUtils.isMobile(trim(mBinding.etAccount))) R.string.check_code_mobile_help else R.string.check_code_mail_help
            ,R.string.get_it
            ,R.drawable.ic_mail_outline_white
        ) { _: MaterialDialog, _: DialogAction -> }
    }

    companion object {
        /**
         * These companion accessors let SendCodeCallback reach the binding, timer and error
         * reporting through the dialog it holds.
         */
        private fun getBinding(mac: LoginDialog): ActivityLoginDialogBinding {
            return mac.mBinding
        }

        private fun getTimer(mac: LoginDialog): CountDownButtonTimer {
            return mac.timer
        }

        private fun reportSendCodeError(mac: LoginDialog, requestJson: String, msg: String) {
            mac.reportError(requestJson, msg)
        }
    }
}
