/*
 * Holds the data behind the user profile screen and fetches it from the user repository and the
 * API. Results are not returned to the caller. They are posted as BaseVM.Event values on liveData,
 * keyed by "success", "error" or a companion key, and the activity matches on that key. The loaded
 * profile is kept so a later report can carry its uid. The report reasons are cached so the screen
 * can reuse them.
 */
package com.callalin.activities.user

import android.content.Context
import com.callalin.activities.base.BaseVM
import com.callalin.entity.ReportInfo
import com.callalin.entity.request.ApiRequest
import com.callalin.entity.request.ReportSomebodyRequest
import com.callalin.entity.response.UserProfileInfo
import app.api.ApiClient
import app.api.ApiResponseObserver
import app.helper.SneakerUtils
import com.callalin.data.repository.user.UserRepository

class UserProfileVm : BaseVM() {

    private var userProfile: UserProfileInfo? = null
    private var reportList: List<ReportInfo>? = null
    val cachedReportList get() = reportList

    fun loadUserProfile(chatId: String) {
        // The callback passes the result to onProfileLoaded, which stores it before posting
        // "success".
        UserRepository.getInstance().getUserProfile(chatId){ userInfo -> onProfileLoaded(this, userInfo) }
    }

    fun loadReportList(context: Context){
        val request = SneakerUtils.attachCommonParams(context, ApiRequest())
        ApiClient.getApiService().getReportList(request)
                .compose(ApiClient.getSchedulerTransformer())
                .subscribe(ApiResponseObserver({ list ->
                    @Suppress("UNCHECKED_CAST")
                    setReportList(list as List<ReportInfo>?)
                    // Even a null result replaces the cache, but only a non-null list is posted,
                    // so a null result clears the cache and opens no dialog.
                    if (list != null) {
                        liveData.value = BaseVM.Event(reportListKey, list)
                    }
                }, { e -> liveData.value = BaseVM.Event("error", e) }))
    }

    fun reportSomeone(context: Context, reportInfo: ReportInfo){
        val request = ReportSomebodyRequest()
        request.reportInfo = reportInfo
        // If the profile has not loaded yet, reporteeUid stays null.
        request.reporteeUid = userProfile?.uid
        SneakerUtils.attachCommonParams(context, request)
        ApiClient.getApiService().reportSomeone(request)
                .compose(ApiClient.getSchedulerTransformer())
                .subscribe(ApiResponseObserver({ r -> liveData.value = BaseVM.Event(reportSuccessKey, r) }, { e -> liveData.value = BaseVM.Event("error", e) }))
    }

    fun setReportList(list: List<ReportInfo>?){
        reportList = list
    }

    companion object {
        private const val TAG = "UserProfileVm"
        // data keys
        private const val CHAT_ID_KEY = "chat_id"
        private const val REPORT_LIST_KEY = "report_list"
        private const val REPORT_SUCCESS_KEY = "report_success"
        /**
         * The activity uses these keys too: chatIdKey names the intent extra, and the other two
         * tag liveData events.
         */
        val chatIdKey: String get() = CHAT_ID_KEY
        val reportListKey: String get() = REPORT_LIST_KEY
        val reportSuccessKey: String get() = REPORT_SUCCESS_KEY
        // tag
        val tag: String get() = TAG

        private fun onProfileLoaded(userProfileVm: UserProfileVm, info: UserProfileInfo){
            userProfileVm.userProfile = info
            userProfileVm.liveData.value = BaseVM.Event("success", info)
        }
    }
}
