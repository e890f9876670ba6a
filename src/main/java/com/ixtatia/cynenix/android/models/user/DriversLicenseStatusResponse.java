/*
 * Read-only status and expiry date strings; each getter returns whatever is stored in its private
 * field, or null if never set.
 */
package com.ixtatia.cynenix.android.models.user;

public class DriversLicenseStatusResponse {

    private String status;
    private String expiryDate;

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getStatus() {
        return status;
    }

}
