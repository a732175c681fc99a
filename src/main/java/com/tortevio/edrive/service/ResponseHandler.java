package com.tortevio.edrive.service;

import retrofit2.Response;

public interface ResponseHandler<T> {

    /**
     * Will be called when the call was successful
     */
    void handleSuccess(Response<T> response);

    /**
     * Will be called in case of success of the http request but with errors returned in the response
     */
    void handleInSuccess(Response<T> response);

    /**
     * Will be called when the http request fails
     */
    void handleFailure();

}
