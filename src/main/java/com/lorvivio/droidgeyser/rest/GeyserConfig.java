package com.lorvivio.droidgeyser.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One geyser's configuration as kept in the cloud: MAC, name, home SSID and an area id field (some
 * callers store the device's IP address in it).
 */
public class GeyserConfig {

    @SerializedName("macId")
    @Expose
    private String macId;

    @SerializedName("deviceName")
    @Expose
    private String deviceName;

    @SerializedName("ssid")
    @Expose
    private String ssid;

    @SerializedName("areaId")
    @Expose
    private String areaId;

    public String getMacId() {
        return macId;
    }

    public void setMacId(String macId) {
        this.macId = macId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }
}
