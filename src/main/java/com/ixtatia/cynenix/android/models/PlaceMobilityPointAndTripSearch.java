/*
 * Serializable place model that derives a display title and subtitle from its name, falling back
 * to postal address fields.
 */
package com.ixtatia.cynenix.android.models;

import com.ixtatia.cynenix.android.models.v9.PostalAddress;
import com.ixtatia.cynenix.android.models.v9.SerializableLatLng;

import java.io.Serializable;

public class PlaceMobilityPointAndTripSearch implements Serializable {

    public PlaceType type;
    /**
     * Transient fields are skipped by Java serialization, so persistenceType and platform come
     * back null after deserialization.
     */
    public transient PersistenceType persistenceType;
    public SerializableLatLng geoPoint;
    public PostalAddress postalAddress;
    public String id;
    public String name;
    public transient String platform;

    public PlaceMobilityPointAndTripSearch(PlaceType status, PersistenceType persistenceType, SerializableLatLng geoPoint, PostalAddress postalAddress, String id, String name) {
        this.type = status;
        this.persistenceType = persistenceType;
        this.geoPoint = geoPoint;
        this.postalAddress = postalAddress;
        this.id = id;
        this.name = name;
    }

    /**
     * Returns the text before the first comma, so "Main St 5, Berlin" gives "Main St 5". A name
     * without a comma is returned whole; without a name it uses street, then city, else null.
     */
    public String getPlaceTitle() {

        if(name != null) {
            if(name.contains(",")) {
                return name.split(",")[0];
            } else {
                return name;
            }
        }

        if (postalAddress != null) {
            if (postalAddress.street != null) {
                return postalAddress.street;
            } else if (postalAddress.city != null) {
                return postalAddress.city;
            }
        }
        return null;
    }

    /**
     * Skips the comma and one following space. In "Main St 5, Berlin" the comma is at index 9, so
     * the text from index 11, "Berlin", is returned. Without a comma, title and subtitle are both
     * the full name.
     */
    public String getPlaceSubtitle() {

        if(name != null) {
            if(name.contains(",")) {
                return name.substring(name.indexOf(",") + 2);
            } else {
                return name;
            }
        }

        if (postalAddress != null && postalAddress.city != null)
            return postalAddress.city;

        return null;
    }
}
