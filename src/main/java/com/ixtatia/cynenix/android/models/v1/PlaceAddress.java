/*
 * Realm-storable, serializable postal address made of seven public string fields. equals treats
 * two addresses as equal only when every field matches, with null equal only to null. toString
 * lists all fields in a fixed order.
 */
package com.ixtatia.cynenix.android.models.v1;

import io.realm.RealmObject;

import java.io.Serializable;

public class PlaceAddress extends RealmObject implements Serializable {
    /**
     * Fixed value so serialized addresses keep the same stream identity across rebuilds of this
     * class.
     */
    private static final long serialVersionUID = -1458658051135858267L;

    public String street;
    public String houseNumber;
    public String zip;
    public String city;
    public String state;
    public String countryCode;
    public String country;

    @Override
    public boolean equals(final Object o) {
        if (this == o) { return true; }
        // An exact class match is required, so an instance of a subclass never equals a plain
        // PlaceAddress.
        if (o == null || getClass() != o.getClass()) { return false; }

        final PlaceAddress that = (PlaceAddress) o;

        if (street != null ? !street.equals(that.street) : that.street != null) { return false; }
        if (houseNumber != null ? !houseNumber.equals(that.houseNumber) : that.houseNumber != null) {
            return false;
        }
        if (zip != null ? !zip.equals(that.zip) : that.zip != null) { return false; }
        if (city != null ? !city.equals(that.city) : that.city != null) { return false; }
        if (state != null ? !state.equals(that.state) : that.state != null) { return false; }
        if (countryCode != null ? !countryCode.equals(that.countryCode) : that.countryCode != null) {
            return false;
        }
        return country != null ? country.equals(that.country) : that.country == null;
    }

    @Override
    public String toString() {
        // Each value is quoted, e.g. street='Main', and a null field prints as 'null' inside the
        // quotes.
        return "PlaceAddress{" +
                "street='" + street + '\'' +
                ", houseNumber='" + houseNumber + '\'' +
                ", zip='" + zip + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", country='" + country + '\'' +
                '}';
    }
}
