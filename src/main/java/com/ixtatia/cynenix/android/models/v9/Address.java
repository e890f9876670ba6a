/*
 * Holds one address whose fields are set only through Builder: each chained setter stores a value
 * and returns the same builder, and build hands that builder to the private constructor, which
 * copies all nine fields at once. After that the address offers only getters. equals and hashCode
 * compare the same nine fields, so two builders fed equal values yield equal addresses.
 */
package com.ixtatia.cynenix.android.models.v9;

import java.io.Serializable;
import java.util.Objects;

/**
 * Invoice address of a payment profile. Instances come only from Builder. BUSINESS addresses
 * carry a company, PRIVATE ones do not.
 */
public class Address implements Serializable {

    public enum Type {
        BUSINESS,
        PRIVATE
    }

    private String id;
    private String company;
    private String firstName;
    private String lastName;
    private String streetAddress;
    private String postalCode;
    private String locality;
    private String countryCode;
    private Type type;

    /**
     * Reads the builder's fields once, so setting them again on the same builder later leaves this
     * address as it was; the builder's street becomes streetAddress.
     */
    private Address(Builder builder) {
        id = builder.id;
        company = builder.company;
        firstName = builder.firstName;
        lastName = builder.lastName;
        streetAddress = builder.street;
        postalCode = builder.postalCode;
        locality = builder.locality;
        countryCode = builder.countryCode;
        type = builder.type;
    }

    public String getId() {
        return id;
    }

    public String getCompany() {
        return company;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getLocality() {
        return locality;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so an instance of a subclass never equals a
        // plain Address.
        if (o == null || getClass() != o.getClass()) return false;
        Address that = (Address) o;
        // Objects.equals counts two nulls as equal, so fields left unset on both sides match; type
        // is compared with == because each enum constant exists once.
        return Objects.equals(id, that.id) && Objects.equals(company, that.company)
                && Objects.equals(firstName, that.firstName) && Objects.equals(lastName, that.lastName)
                && Objects.equals(streetAddress, that.streetAddress) && Objects.equals(postalCode, that.postalCode)
                && Objects.equals(locality, that.locality) && Objects.equals(countryCode, that.countryCode)
                && type == that.type;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal addresses give equal hash codes;
        // null fields are accepted.
        return Objects.hash(id, company, firstName, lastName, streetAddress, postalCode, locality, countryCode, type);
    }

    /**
     * Every field starts null and build checks nothing, so any value not set stays null in the
     * address.
     */
    public static final class Builder {
        private String id;
        private String company;
        private String firstName;
        private String lastName;
        private String street;
        private String postalCode;
        private String locality;
        private String countryCode;
        private Type type;

        public Builder() {
        }

        public Builder id(String val) {
            id = val;
            return this;
        }

        public Builder company(String val) {
            company = val;
            return this;
        }

        public Builder firstName(String val) {
            firstName = val;
            return this;
        }

        public Builder lastName(String val) {
            lastName = val;
            return this;
        }

        public Builder street(String val) {
            street = val;
            return this;
        }

        public Builder postalCode(String val) {
            postalCode = val;
            return this;
        }

        public Builder locality(String val) {
            locality = val;
            return this;
        }

        public Builder countryCode(String val) {
            countryCode = val;
            return this;
        }

        public Builder type(Type val) {
            type = val;
            return this;
        }

        public Address build() {
            return new Address(this);
        }
    }
}
