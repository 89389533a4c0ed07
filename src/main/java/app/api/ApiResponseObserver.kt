/*
 * Adapts an RxJava Observer to two callbacks: an ApiResponse whose isSuccess() holds sends its
 * data to onSuccess, any other goes to onFailure as an ApiResult of code, message and data. Stream
 * errors reach onFailure as the raw Throwable.
 */
package app.api

import result.ApiResult
import com.callalin.entity.response.ApiResponse
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ApiResponseObserver(
    private var onSuccess: ((Any?) -> Unit)?,
    private var onFailure: ((Any?) -> Unit)?
) : Observer<Any> {

    companion object {
        private fun map(apiResponse: ApiResponse<*>): ApiResult {
            return ApiResult(apiResponse.getCode(), apiResponse.getMsg(), apiResponse.getData())
        }
    }

    fun handleResponse(apiResponse: ApiResponse<*>) {
        if (apiResponse.isSuccess()) {
            onSuccess?.invoke(apiResponse.getData())
        } else {
            onFailure?.invoke(map(apiResponse))
        }
    }

    override fun onSubscribe(disposable: Disposable) {

    }

    override fun onNext(response: Any) {
        // An item that is not an ApiResponse throws ClassCastException here.
        handleResponse(response as ApiResponse<*>)
    }

    override fun onError(throwable: Throwable) {
        onFailure?.invoke(throwable)
    }

    override fun onComplete() {

    }
}
