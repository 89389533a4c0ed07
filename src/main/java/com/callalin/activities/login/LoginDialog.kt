/*
 * Runs a dialog-styled login screen where the user enters an email or phone number, requests a
 * one-time code and submits it. The send button calls sendVerificationCode, whose SendCodeCallback
 * stops the button animation and starts the resend countdown on success or reports the error; the
 * verify button runs validateForm and then verifyCode. A successful verification saves the user,
 * may hide the task from recents, starts InfoInitService and finishes with RESULT_OK and the
 * UserInfo in the login_info extra. Every network callback touches the views only while
 * SneakerUtils.isActivityAlive says the screen still exists.
 */
package com.callalin.activities.login

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import app.api.ApiClient
import app.helper.AnalyticsUtil
import app.helper.ExceptionReporter
import app.helper.GsonHolder
import app.helper.PreferenceStore
import app.helper.SneakerUtils
import app.helper.UserHelper
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.zenvaro.terence.sneaker.R
import com.zenvaro.terence.sneaker.databinding.ActivityLoginDialogBinding
import com.callalin.activities.base.BaseActivity
import com.callalin.entity.request.SendCodeRequest
import com.callalin.entity.request.UserCheckCodeRequest
import com.callalin.entity.response.ApiResponse
import com.callalin.entity.response.UserInfo
import com.callalin.interfaces.ApiCallback
import com.callalin.service.InfoInitService
import com.callalin.wiget.CountDownButtonTimer
import listener.SimpleTextWatcher
import java.util.HashMap
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginDialog : BaseActivity(), View.OnClickListener {
    /**
     * Created in initView, started only from onCodeSent and cancelled in recycleData.
     */
    private lateinit var timer: CountDownButtonTimer
    private lateinit var mBinding: ActivityLoginDialogBinding

    /**
     * The account is valid when, with all spaces removed, it passes either the email check or the
     * phone-number check; both buttons test this before any request.
     */
    private val isInputValid: Boolean
        get() {
            val account = trim(mBinding.etAccount)
            return SneakerUtils.isValidEmail(account) || SneakerUtils.isPhoneNumber(account)
        }

    override fun initData() {}
    override fun initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        mBinding = ActivityLoginDialogBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.CENTER)
        window.setBackgroundDrawableResource(R.color.transparent)
        setFinishOnTouchOutside(true)
        // Built around btnSend so the countdown can drive that button after a successful send.
        timer = CountDownButtonTimer(mBinding.btnSend, 60000, 1000)
        mBinding.tvHelp.setOnClickListener(this)
        mBinding.btnVerify.setOnClickListener(this)
        mBinding.btnSend.setOnClickListener(this)
        mBinding.etCheckCode.addTextChangedListener(object : SimpleTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Editing the code clears any error that validateForm set on the field.
                if (mBinding.tilCheckCode.isErrorEnabled)
                    mBinding.tilCheckCode.isErrorEnabled = false
                // The verify button follows the code field's emptiness only while the account is
                // valid; with an invalid account its enabled state is left as it was.
                if (isInputValid) {
                    mBinding.btnVerify.isEnabled = s!!.isNotEmpty()
                }
            }
        })

    }

    override fun recycleData() {
        // A running resend countdown would keep ticking on this closed screen's button.
        timer.cancel()
    }
    override fun onClick(v: View?) {
        SneakerUtils.hideKeyboard(this, currentFocus)
        when (v?.id) {
            R.id.tvHelp -> showHelpDialog()
            R.id.btnSend ->
                when {
                    !isInputValid -> SneakerUtils.showToast(this, getString(R.string.format_not_right))
                    else ->
                        sendVerificationCode()
                }
            R.id.btnVerify ->
                when {
                    !isInputValid -> SneakerUtils.showToast(this, getString(R.string.format_not_right))
                    // When validateForm fails it has already shown its own toast or field error,
                    // so no branch runs here.
                    validateForm() ->
                        verifyCode(trim(mBinding.etCheckCode))
                }
        }
    }

    // Removes every space, not only leading and trailing ones
    override fun trim(editText: TextView): String {
        // Inner spaces go too, so " 12 34 56 " becomes "123456"; the !! assumes the base trim
        // returns a value.
        var value = super.trim(editText)!!
        value = value.replace(" ", "")
        return value
    }

    private fun validateForm(): Boolean {
        SneakerUtils.hideKeyboard(mActivity, currentFocus)
        val account = trim(mBinding.etAccount)
        val code = trim(mBinding.etCheckCode)
        if (TextUtils.isEmpty(account)) {
            SneakerUtils.showToast(mActivity, getString(R.string.please_input_your_account))
            return false
        }
        // The account is checked before the code, so an empty account reports only the account
        // toast even when the code is also invalid.
        if (!SneakerUtils.isPinCodeValid(code)) {
            mBinding.tilCheckCode.error = getString(R.string.regist_view_verification_code_prompt_text)
            mBinding.tilCheckCode.isErrorEnabled = true
            return false
        }
        return true
    }

    /**
     * Sends a single send_code_error analytics event carrying the request JSON and the message.
     */
    private fun reportError(requestJson: String, msg: String) {
        val map = HashMap<String, String>()
        map["request_json"] = requestJson
        map["error_msg"] = msg
        AnalyticsUtil.onEventWithParams("send_code_error", this, map)
    }

    private fun sendVerificationCode() {
        // This startAnimation() call is matched by revertAnimation() in onError and onCodeSent
        // whenever the dialog is still alive.
        mBinding.btnSend.startAnimation()
        val account = trim(mBinding.etAccount)
        val loginParam = SendCodeRequest()
        loginParam.account = account
        // Common parameters are attached after the account is set, so the enqueued request carries
        // both.
        SneakerUtils.attachCommonParams(this, loginParam)
        ApiClient.getApiService().sendCheckCode(loginParam).enqueue(SendCodeCallback(loginParam, this))
    }

    /**
     * The dialog is held explicitly because this class is nested rather than inner. The response
     * may arrive after the activity has closed, so UI steps first check SneakerUtils.isActivityAlive.
     */
    private class SendCodeCallback(
        private val request: SendCodeRequest,
        private val dialog: LoginDialog
    ) : ApiCallback<ApiResponse<*>>() {
        override fun onSuccess(response: ApiResponse<*>?) {
            onCodeSent(response)
        }

        /**
         * Both branches revert the animation. Without a network connection a message dialog
         * explains it; otherwise the server message is shown and the serialized request is
         * reported as send_code_error. send_code_fail is logged in either case.
         */
        override fun onError(code: Int, msg: String?) {
            if (SneakerUtils.isActivityAlive(dialog)) {
                getBinding(dialog).btnSend.revertAnimation()
                if (!SneakerUtils.isNetworkAvailable(dialog))
                    SneakerUtils.showMessageDialog(
                        dialog, R.string.hint
                        , R.string.no_net_work_connection, null
                    )
                else {
                    SneakerUtils.showToast(dialog, msg)
                    val json = GsonHolder.toJson(request)
                    reportSendCodeError(dialog, json!!, msg!!)
                }
                AnalyticsUtil.onEvent("send_code_fail", dialog)
            }
        }

        /**
         * Touches no views, so it needs no alive check; it reports the request JSON with the
         * throwable's message, or its toString() when the message is null, then logs the JSON and
         * forwards the throwable.
         */
        override fun onFailure(call: Call<ApiResponse<*>>, t: Throwable) {
            super.onFailure(call, t)
            val requestJson = GsonHolder.toJson(request)
            reportSendCodeError(dialog, requestJson!!, t.message ?: t.toString())
            SneakerUtils.logMessage("LoginDialog", requestJson)
            ExceptionReporter.reportException(t)
        }

        /**
         * The countdown starts only here, so a failed send never starts it.
         */
        protected fun onCodeSent(response: ApiResponse<*>?) {
            if (SneakerUtils.isActivityAlive(dialog)) {
                getBinding(dialog).btnSend.revertAnimation()
                getTimer(dialog).start()
            }
        }
    }
    private fun verifyCode(checkCode: String?) {
        // Matched by revertAnimation in both callbacks below whenever the screen is still alive.
        mBinding.btnVerify.startAnimation()
        val loginParam = UserCheckCodeRequest()
        loginParam.account = trim(mBinding.etAccount)
        loginParam.checkCode = checkCode
        loginParam.deviceInfo = SneakerUtils.getClientInfo()
        SneakerUtils.attachCommonParams(this, loginParam)
        ApiClient.getApiService().loginOrRegByCheckCode(loginParam).enqueue(object : Callback<ApiResponse<UserInfo>> {

            override fun onResponse(call: Call<ApiResponse<UserInfo>>, response: Response<ApiResponse<UserInfo>>) {
                if (SneakerUtils.isActivityAlive(this@LoginDialog)) {
                    getBinding(this@LoginDialog).btnVerify.revertAnimation()
                    // Retrofit returns a null body for non-2xx responses, and the else branch
                    // reports that case as a network problem rather than showing a server message.
                    if (response.body() != null && response.body()!!.isSuccess) {
                        val userInfo = response.body()!!.data as UserInfo
                        UserHelper.saveUserInfo(this@LoginDialog, userInfo)
                        // Whether to hide from recents comes from a preference keyed by a string
                        // resource, false when unset.
                        val shouldHide =
                            PreferenceStore.getInstance().getBoolean(getString(R.string.hide_in_back_activity_key),false)
                        if (shouldHide) {
                            SneakerUtils.hideInRecents(this@LoginDialog)
                        }
                        startService(Intent(this@LoginDialog, InfoInitService::class.java))
                        val data = Intent()
                        data.putExtra("login_info", userInfo)
                        // The caller receives RESULT_OK with the UserInfo under login_info;
                        // finish() does not end this callback, so the analytics and log calls
                        // after it still run.
                        setResult(RESULT_OK, data)
                        finish()
                        AnalyticsUtil.onEvent("login_success", this@LoginDialog)
                        SneakerUtils.logMessage("LoginDialog", "login success")
                    } else {
                        AnalyticsUtil.onEvent("check_code_fail", this@LoginDialog)
                        if (response.body() == null
                        ) SneakerUtils.showToast(this@LoginDialog, getString(R.string.network_not_good))
                     else SneakerUtils.showToast(this@LoginDialog, response.body()!!.msg)
                    }
                }
            }

            // Transport failures show the same network toast as a null body.
            override fun onFailure(call: Call<ApiResponse<UserInfo>>, t: Throwable) {
                if (SneakerUtils.isActivityAlive(this@LoginDialog)) {
                    getBinding(this@LoginDialog).btnVerify.revertAnimation()
                    SneakerUtils.showToast(this@LoginDialog, getString(R.string.network_not_good))
                }
            }
        })
    }
    /**
     * A phone number gets the mobile help text and anything else, including empty input, gets the
     * mail help text; the confirm callback does nothing.
     */
    private fun showHelpDialog() {
        SneakerUtils.showIconDialogSimple(
            this
            ,if (SneakerUtils.isPhoneNumber(trim(mBinding.etAccount))) R.string.check_code_mobile_help else R.string.check_code_mail_help
            ,R.string.get_it
            ,R.drawable.ic_mail_outline_white
        ) { _: MaterialDialog, _: DialogAction -> }
    }

    companion object {
        /**
         * These helpers give the nested SendCodeCallback the dialog's binding, timer and error
         * reporting.
         */
        private fun getBinding(dialog: LoginDialog): ActivityLoginDialogBinding {
            return dialog.mBinding
        }

        private fun getTimer(dialog: LoginDialog): CountDownButtonTimer {
            return dialog.timer
        }

        private fun reportSendCodeError(dialog: LoginDialog, requestJson: String, msg: String) {
            dialog.reportError(requestJson, msg)
        }
    }
}
