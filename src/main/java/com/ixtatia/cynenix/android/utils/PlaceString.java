/*
 * Holds a flattened copy of a place's name, favourite label and postal address parts, and formats
 * them as display strings. Each constructor fills it from one of two place models: one copies
 * address parts from the postal address, the other copies only the name and label. Every formatter
 * except formatShort prefers the name when it is non-empty and falls back to the street, house
 * number, city and state through toAddressString.
 */
package com.ixtatia.cynenix.android.utils;

import android.text.TextUtils;

import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch;
import com.ixtatia.cynenix.android.models.PlaceSearch;

public class PlaceString {
    public String name;
    public String label;
    public String city;
    public String street;
    public String houseNumber;
    public String zip;
    public String state;

    public PlaceString(PlaceMobilityPointAndTripSearch place) {
        // A null place leaves every field at its default of null; this constructor never sets
        // label.
        if(null != place)
        {
            if(place.postalAddress ==null ) {
                city = null;
                street = null;
                houseNumber = null;
                zip = null;
                state = null;
            }
            else {
                city = place.postalAddress.city;
                street = place.postalAddress.street;
                houseNumber = place.postalAddress.houseNumber;
                zip = place.postalAddress.zip;
                state = place.postalAddress.state;
            }
            name = place.name;
        }
    }
    public PlaceString(PlaceSearch place) {
        if(place==null)
        {
            name = null;
            label = null;
        }
        else {
            name = place.name;
            label = place.favoriteLabel;
        }
        // A PlaceSearch supplies no address here, so only name and label can contribute to
        // formatted output.
        city = null;
        street = null;
        houseNumber = null;
        zip = null;
        state = null;
    }

    /**
     * Formats the location in one line.
     *
     * @return the formatted string
     */
    public String formatSingleLine() {
        if (!TextUtils.isEmpty(name)) {
            // Drops a five-digit group after a comma and space; for example, "Main St 1, 12345
            // Town" becomes "Main St 1, Town".
            return name.replaceAll(", [0-9]{5}", ",");
        } else {
            return toAddressString(" ");
        }
    }

    /**
     * House number is used only after a street, and the city is prefixed with the joiner even when
     * nothing comes before it. With joiner " ", no street and city "Bonn", this gives " Bonn".
     * State is added only when neither street nor city produced anything.
     */
    private String toAddressString(String joiner) {
        StringBuilder address = new StringBuilder();
        if (!TextUtils.isEmpty(street)) {
            address.append(street).append(" ");

            if (!TextUtils.isEmpty(houseNumber)) {
                address.append(houseNumber);
            }
        }

        if (!TextUtils.isEmpty(city)) {
            address.append(joiner).append(city);
        }

        if (address.length() < 1) {
            if (!TextUtils.isEmpty(state)) {
                address.append(joiner).append(state);
            }
        }
        return address.toString();
    }

    /**
     * Formats the location in multiline.
     *
     * @return the formatted string
     */
    public String formatMultilineLine() {
        StringBuilder multiline = new StringBuilder();

        if (!TextUtils.isEmpty(name)) {
            multiline.append(name);

            if (!TextUtils.isEmpty(city)) {
                // City is skipped when it matches the trimmed name or appears inside it; for
                // example, name "Bonn Hbf" with city "Bonn" yields just "Bonn Hbf".
                if (!(name.trim().equals(city.trim()) || name.contains(city))) {
                    multiline.append(", ").append("\n").append(city);
                }
            }
        } else {
            multiline.append(toAddressString("\n"));
        }

        return multiline.toString();
    }

    /**
     * Builds "Street 5, City" and falls back to the name only when neither street nor city is set.
     * Returns an empty string when all three are empty.
     */
    public String formatShort() {
        StringBuilder str = null;
        if (!TextUtils.isEmpty(street)) {
            str = new StringBuilder(street);

            if (!TextUtils.isEmpty(houseNumber)) {
                str.append(" ");
                str.append(houseNumber);
            }
        }

        if (!TextUtils.isEmpty(city)) {
            if (str != null) {
                str.append(", ").append(city);
            } else {
                str = new StringBuilder(city);
            }
        }

        if (str == null) {
            if (!TextUtils.isEmpty(name)) {
                str = new StringBuilder(name);
            }
        }

        return (str != null) ? str.toString() : "";
    }


    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();

        if (!TextUtils.isEmpty(name)) {
            s.append(name);

            if (!TextUtils.isEmpty(city)) {
                // Same city-duplication rule as the multiline format, but joined on one line.
                if (!(name.trim().equals(city.trim()) || name.contains(city))) {
                    s.append(", ").append(city);
                }
            }
        } else {
            // The address part is appended only when no name was written.
            s.append(toAddressString(", "));
        }

        return s.toString();
    }
}
