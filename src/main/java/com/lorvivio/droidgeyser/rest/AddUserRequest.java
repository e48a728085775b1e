package com.lorvivio.droidgeyser.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body for /addNewGeyserUser and /removeUser: the session token, the other user's e-mail and, when
 * adding, the admin flag as the string "1".
 */
public class AddUserRequest {

    @SerializedName("token")
    @Expose
    private String token;

    @SerializedName("clientEmailId")
    @Expose
    private String clientEmailId;

    @SerializedName("isAdmin")
    @Expose
    private String isAdmin;

    public void setToken(String token) {
        this.token = token;
    }

    public void setClientEmailId(String clientEmailId) {
        this.clientEmailId = clientEmailId;
    }

    public void setIsAdmin(String isAdmin) {
        this.isAdmin = isAdmin;
    }
}
