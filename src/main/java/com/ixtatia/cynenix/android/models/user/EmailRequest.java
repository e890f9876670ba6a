/*
 * Request pairing an email address with a device id, both set once in the constructor.
 */
package com.ixtatia.cynenix.android.models.user;

public class EmailRequest {
    private String email;
    private String deviceId;

    public EmailRequest(String email, String deviceId) {
        this.email = email;
        this.deviceId = deviceId;
    }
}
