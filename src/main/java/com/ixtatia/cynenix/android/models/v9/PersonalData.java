/*
 * Holds personal details, built through a fluent Builder whose setters each return the builder so
 * calls can be chained before build(). build() copies the builder's current values into a new
 * instance, so the builder can be changed and reused without affecting objects already built. Any
 * field never set stays null. The class is Serializable, and the nested PrivateAddress is too, so
 * the whole object graph can be serialized.
 */
package com.ixtatia.cynenix.android.models.v9;

import java.io.Serializable;

public class PersonalData implements Serializable {
    private String firstname;
    private String lastname;
    private String phoneNumber;
    private String birthDate;
    private PrivateAddress privateAddress;

    /**
     * Private, so instances are created only through Builder.build().
     */
    private PersonalData(Builder builder) {
        firstname = builder.firstname;
        lastname = builder.lastname;
        phoneNumber = builder.phonenumber;
        birthDate = builder.birthdate;
        privateAddress = builder.privateAddress;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public PrivateAddress getPrivateAddress() {
        return privateAddress;
    }

    public static final class Builder {
        private String firstname;
        private String lastname;
        private String phonenumber;
        private String birthdate;
        private PrivateAddress privateAddress;

        public Builder() {
        }

        public Builder firstname(String val) {
            firstname = val;
            return this;
        }

        public Builder lastname(String val) {
            lastname = val;
            return this;
        }

        public Builder phonenumber(String val) {
            phonenumber = val;
            return this;
        }

        public Builder birthdate(String val) {
            birthdate = val;
            return this;
        }

        public Builder privateAddress(PrivateAddress val) {
            privateAddress = val;
            return this;
        }

        /**
         * Each call yields a new instance holding a snapshot of the builder's current fields.
         */
        public PersonalData build() {
            return new PersonalData(this);
        }
    }
}
