package com.lorvivio.droidgeyser.rest;

public class DeleteTokenId {

    private String macId;
    private String tokenAdd;

    private String appType;

    public DeleteTokenId() {
    }

    public DeleteTokenId(String macId, String tokenAdd, String appType) {
        this.macId = macId;
        this.tokenAdd = tokenAdd;
        this.appType = appType;
    }

    public String getMacId() {
        return macId;
    }

    public void setMacId(String macId) {
        this.macId = macId;
    }

    public String getTokenAdd() {
        return tokenAdd;
    }

    public void setTokenAdd(String tokenAdd) {
        this.tokenAdd = tokenAdd;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    @Override
    public String toString() {
        // The output shows all three fields, including the token value.
        return "DeleteTokenId{" +
                "macId='" + macId + '\'' +
                ", tokenAdd='" + tokenAdd + '\'' +
                ", appType='" + appType + '\'' +
                '}';
    }
}
