/*
 * Immutable request carrying one scan reference string, fixed at construction and without any
 * getter.
 */
package com.ixtatia.cynenix.android.models.user;

public class AddDriversLicenseValidationRequest {

    private final String scanReference;

    public AddDriversLicenseValidationRequest(String scanReference) {
        this.scanReference = scanReference;
    }
}
