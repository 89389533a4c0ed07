/*
 * Wraps the send-code and check-code login API calls as cold Flows of Result. Each collection
 * builds a request, enqueues it through ApiClient, logs an analytics event for the outcome and
 * emits one Result from the callback. The flow never completes after emitting, so a collector that
 * must finish should stop after the first value, for example with first().
 */
package com.callalin.data.repository.login

import android.content.Context

import com.callalin.entity.request.SendCodeRequest
import com.callalin.entity.request.UserCheckCodeRequest
import com.callalin.entity.response.ApiResponse
import com.callalin.entity.response.UserInfo
import com.callalin.interfaces.ApiCallback

import app.api.ApiClient
import app.helper.AnalyticsUtil
import app.helper.SneakerUtils

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class LoginRepositoryImpl(private val context: Context) : LoginRepository {
    override fun sendCode(account: String): Flow<Result<Unit>> {
        return callbackFlow {
            val request = SendCodeRequest().apply {
                this.account = account
            }

            // The call is enqueued on every collection, so collecting this flow twice sends two
            // codes.
            ApiClient.getApiService().sendCheckCode(request).enqueue(object : ApiCallback<ApiResponse<Any?>>() {
                override fun onSuccess(response: ApiResponse<Any?>?) {
                    AnalyticsUtil.onEvent("send_code_success", context)
                    // trySend does not suspend, so it can be called from the callback; if the
                    // collector has already cancelled, the value is dropped.
                    trySend(Result.success(Unit))
                }

                override fun onError(errorCode: Int, message: String?) {
                    AnalyticsUtil.onEvent("send_code_fail", context)
                    // Only the message is kept; errorCode is not passed on, and a null message
                    // becomes "Unknown error".
                    trySend(Result.failure(Exception(message ?: "Unknown error")))
                }
            })

            // With no cleanup block, this only suspends until the collector cancels.
            awaitClose()
        }
    }

    override fun checkCode(account: String, code: String): Flow<Result<UserInfo>> {
        return callbackFlow {
            val request = UserCheckCodeRequest().apply {
                this.account = account
                this.checkCode = code
                this.deviceInfo = SneakerUtils.getClientInfo()
            }

            ApiClient.getApiService().loginOrRegByCheckCode(request).enqueue(object : ApiCallback<ApiResponse<UserInfo>>() {
                override fun onSuccess(response: ApiResponse<UserInfo>?) {
                    // The success event is logged before the null check, so a response without
                    // data is still counted as login_success but emits a failure.
                    AnalyticsUtil.onEvent("login_success", context)
                    val userInfo = response?.getData()
                    if (userInfo != null) {
                        trySend(Result.success(userInfo))
                    } else {
                        trySend(Result.failure(Exception("User info is null")))
                    }
                }

                override fun onError(errorCode: Int, message: String?) {
                    AnalyticsUtil.onEvent("check_code_fail", context)
                    trySend(Result.failure(Exception(message ?: "Unknown error")))
                }
            })

            awaitClose()
        }
    }
}
