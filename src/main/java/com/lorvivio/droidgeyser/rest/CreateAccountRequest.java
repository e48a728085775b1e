/*
 * After construction only the e-mail can change, so the empty constructor followed by setEmail
 * gives a body in which just the e-mail is set.
 */
package com.lorvivio.droidgeyser.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body for /registeration (name, email, password, phone) and for /fgp, where only email is set.
 */
public class CreateAccountRequest {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("password")
    @Expose
    private String password;

    @SerializedName("phone")
    @Expose
    private String phone;

    /**
     * Leaves all four fields null until setEmail is called.
     */
    public CreateAccountRequest() {
    }

    public CreateAccountRequest(String name, String email, String password, String phone) {
        this.name = name;
        this.email = email;
        this.password = password;
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
