package com.lorvivio.droidgeyser.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of /geyser/status: the geyser's MAC, the packet's status ("00" done, "01" failed, "" when
 * the geyser has not answered it) and the decoded reply entries.
 */
public class GeyserStatusResponse {

    @SerializedName("mac")
    @Expose
    private String mac;

    @SerializedName("pktStatus")
    @Expose
    private String pktStatus;

    @SerializedName("response")
    @Expose
    private List<Response> response = null;

    public String getMac() {
        return mac;
    }

    public String getPktStatus() {
        return pktStatus;
    }

    public List<Response> getResponse() {
        return response;
    }
}
