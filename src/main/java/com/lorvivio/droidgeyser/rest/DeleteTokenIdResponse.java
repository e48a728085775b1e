package com.lorvivio.droidgeyser.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of /geyser/deleteToken. The app ignores it; it carries only a message.
 */
public class DeleteTokenIdResponse {

    @SerializedName("message")
    @Expose
    private String message;

    public String getMessage() {
        return message;
    }
}
