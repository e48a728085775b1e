package com.lorvivio.droidgeyser.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One user added to the account's network, as listed by /getusers. The id is the user's e-mail.
 */
public class User {

    @SerializedName("id")
    @Expose
    private String id;

    public String getId() {
        return id;
    }
}
