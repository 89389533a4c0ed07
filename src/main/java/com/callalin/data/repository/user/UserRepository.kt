/*
 * Process-wide singleton that fetches another user's profile. It builds a request carrying the
 * chat id and adds the common parameters through SneakerUtils. Then it enqueues the call on
 * ApiClient's service. The callback hears only successes that carry data; every failure is just
 * logged.
 */
package com.callalin.data.repository.user

import app.api.ApiClient
import app.helper.SneakerUtils
import com.callalin.application.SneakerApplication
import com.callalin.entity.request.UserProfileRequest
import com.callalin.entity.response.ApiResponse
import com.callalin.entity.response.UserProfileInfo
import com.callalin.interfaces.ApiCallback

/** Other users, as the server knows them. */
class UserRepository private constructor() {

    /** Loads the profile behind [chatId]; [onLoaded] runs on the main thread, and only on success. */
    fun getUserProfile(chatId: String, onLoaded: (UserProfileInfo) -> Unit) {
        val request = UserProfileRequest().apply { setChatId(chatId) }
        SneakerUtils.attachCommonParams(SneakerApplication.getAppContext(), request)
        ApiClient.getApiService().getUserProfile(request).enqueue(object : ApiCallback<ApiResponse<UserProfileInfo>>() {
            override fun onSuccess(response: ApiResponse<UserProfileInfo>?) {
                // A null response or null data means onLoaded is never called, and the caller is
                // not told.
                response?.data?.let(onLoaded)
            }

            override fun onError(code: Int, msg: String) {
                // The error code and message go only to the log; onLoaded is not called.
                SneakerUtils.logMessage("UserRepository", "profile $chatId: $code $msg")
            }
        })
    }

    companion object {
        private val instance = UserRepository()

        @JvmStatic
        fun getInstance(): UserRepository = instance
    }
}
