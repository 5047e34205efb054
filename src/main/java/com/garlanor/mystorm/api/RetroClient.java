/*
 * Creates the Retrofit client that decodes JSON replies with Gson.
 */
package com.garlanor.mystorm.api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for ApiService on the same base URL as ApiClient.
 */
public class RetroClient {

    /**
     * Each call builds a new Retrofit instance. ApiClient.BASE_URL must end with "/" for Retrofit
     * to accept it.
     */
    public static ApiService getApiService() {
        return new Retrofit.Builder()
                .baseUrl(ApiClient.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
