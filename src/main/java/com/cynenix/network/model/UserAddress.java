/*
 * Immutable postal address. It is Serializable so it can travel in bundles and intents. Instances
 * come from Builder, because the constructor is package-private. Any field the builder never set
 * stays null.
 */
package com.cynenix.network.model;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class UserAddress implements Serializable {

    public final String streetAddress;
    public final String postalCode;
    public final String city;
    public final String countryCode;

    /**
     * Copies the builder's current values, so later setter calls on the same builder leave this
     * address unchanged.
     */
    UserAddress(final Builder builder) {
        this.streetAddress = builder.streetAddress;
        this.postalCode = builder.postalCode;
        this.city = builder.city;
        this.countryCode = builder.countryCode;
    }

    /**
     * Builder class for {@link com.cynenix.network.model.UserAddress}.
     */
    public static final class Builder {
        String streetAddress;
        String postalCode;
        String city;
        String countryCode;

        public Builder streetAddress(String streetAddress) {
            this.streetAddress = streetAddress;
            return this;
        }

        public Builder postalCode(String postalCode) {
            this.postalCode = postalCode;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder countryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        /**
         * Can be called more than once. Each call returns a new address holding the values set so
         * far.
         */
        public UserAddress build() {
            return new UserAddress(this);
        }
    }
}
