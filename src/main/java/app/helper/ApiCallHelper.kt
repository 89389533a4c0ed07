/*
 * Runs a Retrofit call on the IO dispatcher and folds the outcome into a Result. It succeeds only
 * when HTTP succeeds and the body reports isSuccess with non-null data. Otherwise it fails,
 * carrying the body msg, the HTTP message or the thrown exception.
 */
package app.helper

import com.callalin.entity.response.ApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

// 📌 核心工具：统一处理 Retrofit 请求的协程封装函数
suspend fun <T> safeApiCall(
    apiCall: suspend () -> Response<ApiResponse<T>>
): Result<T?> = withContext(Dispatchers.IO) {
    try {
        // 执行请求
        val response = apiCall()
        if (response.isSuccessful) {
            val body = response.body()
            // 判断 API 业务码是否成功
            if (body?.isSuccess == true && body.data != null) {
                // 返回业务数据，并标记为成功
                Result.success(body.data)
            } else {
                // 处理业务层面的错误
                Result.failure(Exception(body?.msg))
            }
        } else {
            // 网络请求失败 (例如 404/500)
            Result.failure(Exception(response.message()))
        }
    } catch (e: Exception) {
        // 处理网络连接错误、解析错误等
        Result.failure(e)
    }
}
