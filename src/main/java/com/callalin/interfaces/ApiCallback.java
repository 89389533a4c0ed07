package com.callalin.interfaces;

import com.callalin.entity.response.ApiResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that splits each call into onSuccess or onError. An HTTP error gives its
 * status code and message, a body that is an ApiResponse with isSuccess false gives the body's
 * code and msg, and a transport failure gives ERROR_NETWORK. Anything else, a null body included,
 * goes to onSuccess. The message passed to onError is never null, because several Kotlin
 * overrides declare it non-null.
 */
public abstract class ApiCallback<T> implements Callback<T> {

    /**
     * Code passed to onError when the call failed before any response arrived.
     */
    public static final int ERROR_NETWORK = -1;

    protected abstract void onSuccess(T response);

    protected abstract void onError(int code, String msg);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (!response.isSuccessful()) {
            onError(response.code(), textOf(response.message()));
            return;
        }
        T body = response.body();
        if (body instanceof ApiResponse && !((ApiResponse<?>) body).isSuccess()) {
            ApiResponse<?> apiResponse = (ApiResponse<?>) body;
            onError(apiResponse.getCode(), textOf(apiResponse.getMsg()));
            return;
        }
        onSuccess(body);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        String msg = t.getMessage();
        onError(ERROR_NETWORK, msg != null ? msg : t.toString());
    }

    private static String textOf(String msg) {
        return msg != null ? msg : "";
    }
}
