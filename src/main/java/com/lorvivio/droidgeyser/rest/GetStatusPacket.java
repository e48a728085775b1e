package com.lorvivio.droidgeyser.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body for /geyser/status: the geyser's MAC and the id that /geyser/packet gave the packet.
 */
public class GetStatusPacket {

    @SerializedName("macAddress")
    @Expose
    private String macAddress;

    @SerializedName("id")
    @Expose
    private String id;

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setId(String id) {
        this.id = id;
    }
}
