/*
 * Holds a private address, built through a fluent Builder: each setter stores one value and
 * returns the builder, and build() copies the current values into a new instance. Fields that are
 * never set remain null. The class is Serializable, so it can be nested inside the Serializable
 * PersonalData.
 */
package com.ixtatia.cynenix.android.models.v9;

import java.io.Serializable;

public class PrivateAddress implements Serializable {
    private String validationStatus;
    private String city;
    private String countryCode;
    private String extendedAddress;
    private String postalCode;
    private String streetAddress;

    /**
     * Private, so instances come only from Builder.build(). It copies the builder's city, country
     * code, extended address, postal code and street address.
     */
    private PrivateAddress(Builder builder) {
        city = builder.city;
        countryCode = builder.countryCode;
        extendedAddress = builder.extendedAddress;
        postalCode = builder.postalCode;
        streetAddress = builder.streetAddress;
    }

    public String getCity() {
        return city;
    }

    public String getExtendedAddress() {
        return extendedAddress;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getValidationStatus() {
        return validationStatus;
    }

    public static final class Builder {
        private String city;
        private String countryCode;
        private String extendedAddress;
        private String postalCode;
        private String streetAddress;

        public Builder() {
        }

        public Builder city(String val) {
            city = val;
            return this;
        }

        public Builder countryCode(String val) {
            countryCode = val;
            return this;
        }

        public Builder extendedAddress(String val) {
            extendedAddress = val;
            return this;
        }

        public Builder postalCode(String val) {
            postalCode = val;
            return this;
        }

        public Builder streetAddress(String val) {
            streetAddress = val;
            return this;
        }

        /**
         * Returns a new instance on each call, so later changes to the builder do not affect
         * instances already built.
         */
        public PrivateAddress build() {
            return new PrivateAddress(this);
        }
    }
}
