/*
 * Retrofit API: getAlerts sends GET "alerts" with the given token as Authorization header, parsing
 * AlertData.
 */
package com.garlanor.mystorm.api;

import com.garlanor.mystorm.Shared;
import com.garlanor.mystorm.api.model.AlertData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface ApiService {
    String api= Shared.user.apiKey;

    @GET("alerts")
    Call<AlertData> getAlerts(@Header("Authorization") String token);


}
