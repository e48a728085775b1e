package com.lorvivio.droidgeyser.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of /getusers: a message and the users added to the account's network.
 */
public class GetUserResponse {

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("users")
    @Expose
    private List<User> users = null;

    public String getMessage() {
        return message;
    }

    public List<User> getUsers() {
        return users;
    }
}
