package com.lorvivio.droidgeyser.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body for /logout: the session token to end.
 */
public class LogoutRequest {

    @SerializedName("token")
    @Expose
    private String token;

    public LogoutRequest(String token) {
        this.token = token;
    }
}
