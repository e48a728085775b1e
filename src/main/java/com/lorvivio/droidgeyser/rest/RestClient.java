package com.lorvivio.droidgeyser.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 * Builds one Retrofit 1 adapter over OkHttp with a default Gson converter. Every ApiServices path
 * is resolved against BASE_URL, read from the system property droidgeyser.cloud.url. BASIC
 * logging records request lines and response status.
 */
public class RestClient {
    private static final String BASE_URL = System.getProperty("droidgeyser.cloud.url", "https://heater-cloud.example/");

    private ApiServices apiService;

    public RestClient() {
        Gson gson = new GsonBuilder()
                .create();
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint(BASE_URL)
                .setClient(new OkClient(new OkHttpClient()))
                .setConverter(new GsonConverter(gson))
                .build();

        apiService = restAdapter.create(ApiServices.class);

    }

    public ApiServices getApiService() {
        return apiService;
    }

}
