/*
 * Builds an UploadErrorLogRequest holding the message plus the common parameters that SneakerUtils
 * adds, and sends it asynchronously through the API service. A success is ignored, and a failure
 * is only logged with its code and message, so the caller hears nothing back either way.
 */
package app.helper

import android.content.Context
import app.api.ApiClient
import com.callalin.entity.request.UploadErrorLogRequest
import com.callalin.entity.response.ApiResponse
import com.callalin.interfaces.ApiCallback

/** Sends a diagnostic report (a copy error, device details) to the server's log upload. */
object FeedbackReporter {
    @JvmField
    val instance: FeedbackReporter = this

    fun reportFeedback(context: Context, message: String) {
        val request = UploadErrorLogRequest()
        request.content = message
        SneakerUtils.attachCommonParams(context, request)
        ApiClient.getApiService().uploadErrorLog(request)
            .enqueue(object : ApiCallback<ApiResponse<*>>() {
                override fun onSuccess(response: ApiResponse<*>?) {}

                override fun onError(code: Int, msg: String?) {
                    SneakerUtils.logMessage("FeedbackReporter", "upload failed: $code $msg")
                }
            })
    }
}
