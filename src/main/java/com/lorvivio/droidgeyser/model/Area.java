package com.lorvivio.droidgeyser.model;

import java.io.Serializable;

/**
 * One row of the area table: id, name, picture as image bytes (may be null) and the selected flag.
 * Serializable so screens can pass it in an Intent under "bundle".
 */
public class Area implements Serializable {

    private int areaId;
    private String areaName;
    private byte[] areaImage;
    private boolean selected;

    public Area() {
    }

    public Area(int areaId, String areaName, byte[] areaImage, boolean selected) {
        this.areaId = areaId;
        this.areaName = areaName;
        this.areaImage = areaImage;
        this.selected = selected;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public byte[] getAreaImage() {
        return areaImage;
    }

    public void setAreaImage(byte[] areaImage) {
        this.areaImage = areaImage;
    }
}
