/*
 * Request body that carries one device token and is posted when the device token is saved.
 */
package com.Renrivo.android.chayns.api.models.request;

public class DeviceTokenRequest {

    private String deviceToken;

    public DeviceTokenRequest(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
