package com.tortevio.edrive.service;

import android.content.Context;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Routes a call's outcome to a ResponseHandler: a 2xx answer to handleSuccess, any other answer to
 * handleInSuccess and a call that got no answer to handleFailure.
 */
public class CustomCallback<T> implements Callback<T> {

    private final ResponseHandler<T> responseHandler;

    public CustomCallback(Context context, ResponseHandler<T> responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            responseHandler.handleSuccess(response);
        } else {
            responseHandler.handleInSuccess(response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.e("CustomCallback", "Request failed", t);
        responseHandler.handleFailure();
    }
}
