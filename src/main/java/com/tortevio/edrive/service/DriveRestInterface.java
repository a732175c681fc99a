/*
 * Retrofit API that POSTs a NotifyBody to notify, expecting no body.
 */
package com.tortevio.edrive.service;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DriveRestInterface {

    @POST("notify")
    Call<Void> notify(@Body NotifyBody notifyBody);

}
