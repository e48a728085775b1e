package com.lorvivio.droidgeyser.rest;

/**
 * Body for notificatioRequest, linking a device MAC to an FCM token and an app type. It has the
 * same shape as DeleteTokenId. Gson serializes the fields rather than the getters, so the JSON
 * keys are macId, tokenAdd and appType.
 */
public class PushNotificationRequest {

    private String macId;
    private String tokenAdd;
    private String appType;

    public PushNotificationRequest() {
    }

    public PushNotificationRequest(String macId, String tokenAdd, String appType) {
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

    /**
     * Returns tokenAdd; the getter name has no effect on the JSON key, which stays tokenAdd.
     */
    public String getFcmToken() {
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
        return "PushNotificationRequest{" +
                "macId='" + macId + '\'' +
                ", tokenAdd='" + tokenAdd + '\'' +
                ", appType='" + appType + '\'' +
                '}';
    }
}
