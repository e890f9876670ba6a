/*
 * Realm-storable, serializable coordinate pair of boxed doubles. Both value constructors take
 * longitude first. toString prints longitude then latitude, e.g. lng 13.4 and lat 52.5 give
 * "13.4,52.5". equals and hashCode compare the exact bit patterns of both values.
 */
package com.ixtatia.cynenix.android.models.v1;

import io.realm.RealmObject;

import java.io.Serializable;

public class Location extends RealmObject implements Serializable {

    public Double lat;
    public Double lng;

    public Location() {
    }

    public Location(final String lng, final String lat) {
        // Double.valueOf throws NumberFormatException for text that is not a number.
        this.lng = Double.valueOf(lng);
        this.lat = Double.valueOf(lat);
    }

    public Location(final Double lng, final Double lat) {
        this.lng = lng;
        this.lat = lat;
    }

    @Override
    public String toString() {
        return lng + "," + lat;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        // Unboxing here requires both coordinates to be non-null.
        temp = Double.doubleToLongBits(this.lat);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(this.lng);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) { return true; }
        if (obj == null) { return false; }
        if (getClass() != obj.getClass()) { return false; }
        final Location other = (Location) obj;
        // Comparing bits makes NaN equal to NaN but 0.0 different from -0.0, consistent with
        // hashCode.
        if (Double.doubleToLongBits(this.lat) != Double.doubleToLongBits(other.lat)) { return false; }
        return Double.doubleToLongBits(this.lng) == Double.doubleToLongBits(other.lng);
    }
}
