package com.lorvivio.droidgeyser.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Geyser configuration payload, sent as the body of uploadConfig and deleteGeyserConfig and
 * received back from downloadConfig. Its fields map to the JSON keys token, config and ver. Gson
 * skips null fields by default, so an unset config is omitted from the request.
 */
public class AddConfigRequest {

    @SerializedName("token")
    @Expose
    private String token;

    @SerializedName("config")
    @Expose
    private List<GeyserConfig> config = null;

    @SerializedName("ver")
    @Expose
    private String ver;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<GeyserConfig> getConfig() {
        return config;
    }

    public void setConfig(List<GeyserConfig> config) {
        this.config = config;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
