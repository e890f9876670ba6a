/*
 * Holds the email-login body, built through Builder. The build step checks the device id before
 * the email, so when both are null the NullPointerException names the device id.
 */
package com.cynenix.network;

import android.support.annotation.Keep;

@Keep
final class EmailRequest {
    public final String email;
    public final String deviceId;

    EmailRequest(Builder builder) {
        email = builder.email;
        deviceId = builder.deviceId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Builder for {@link EmailRequest}
     */
    public static final class Builder {
        String email;
        String deviceId;

        Builder() {
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public EmailRequest build() {
            if (deviceId == null) {
                throw new NullPointerException("DeviceId must not be null");
            }

            if (email == null) {
                throw new NullPointerException("Email must not be null");
            }

            return new EmailRequest(this);
        }
    }
}
