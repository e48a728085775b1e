package com.lorvivio.droidgeyser.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of /registeration and /fgp. Registration succeeded when the message contains "Account
 * successfully created"; the forgot-password screen shows the message as it is.
 */
public class CreateAccountResponse {

    @SerializedName("message")
    @Expose
    private String message;

    public String getMessage() {
        return message;
    }
}
