package com.lorvivio.droidgeyser.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body for packetRequest, serialized as a single "packet" string; the session token travels in a
 * header instead.
 */
public class SendRequestPacket {

    @SerializedName("packet")
    @Expose
    private String packet;

    public String getPacket() {
        return packet;
    }

    public void setPacket(String packet) {
        this.packet = packet;
    }
}
