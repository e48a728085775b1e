package com.lorvivio.droidgeyser.model;

import java.io.Serializable;

/**
 * One geyser as stored in the mac table: name, MAC, IP address, mode ("soft_ap", "station_mode" or
 * "Cloud"), area id, favourite flag, home Wi-Fi SSID and device type. Serializable so screens can
 * pass it in an Intent under "bundle".
 */
public class Device implements Serializable {

    private String name;
    private String macId;
    private String ipAddress;
    private String mode;
    private int areaId;
    private boolean favourite;
    private String homeWifi;
    /**
     * Never null: the constructors without a type leave it empty, so contains() checks read false.
     */
    private String deviceType = "";

    public Device() {
    }

    /**
     * Columns 0 to 6 of the mac table, without the device type.
     */
    public Device(String name, String macId, String ipAddress, String mode, int areaId,
                  boolean favourite, String homeWifi) {
        this.name = name;
        this.macId = macId;
        this.ipAddress = ipAddress;
        this.mode = mode;
        this.areaId = areaId;
        this.favourite = favourite;
        this.homeWifi = homeWifi;
    }

    /**
     * Columns 0 to 7 of the mac table. A null type is kept as empty.
     */
    public Device(String name, String macId, String ipAddress, String mode, int areaId,
                  boolean favourite, String homeWifi, String deviceType) {
        this(name, macId, ipAddress, mode, areaId, favourite, homeWifi);
        if (deviceType != null) {
            this.deviceType = deviceType;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMacId() {
        return macId;
    }

    public void setMacId(String macId) {
        this.macId = macId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public String getHomeWifi() {
        return homeWifi;
    }

    public void setHomeWifi(String homeWifi) {
        this.homeWifi = homeWifi;
    }

    public String getDeviceType() {
        return deviceType;
    }
}
