/*
 * Realm model for one place, holding string fields and a Location that are read and written
 * through getter and setter pairs.
 */
package com.ixtatia.cynenix.android.realm;

import com.ixtatia.cynenix.android.models.v1.Location;

import io.realm.RealmObject;

public class PlaceRealm extends RealmObject {
    /**
     * backendId and id are separate string identifiers; nothing here links them or marks either as
     * a primary key.
     */
    private String backendId;
    private String dataProvider;
    private String favoriteLabel;
    private String id;
    /**
     * Held as a field of a Realm object, so Location must be a type Realm can persist for this
     * class to be stored.
     */
    private Location location;
    private String name;
    private String persistenceType;
    private String type;

    public String getBackendId() {
        return backendId;
    }

    public void setBackendId(String backendId) {
        this.backendId = backendId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFavoriteLabel() {
        return favoriteLabel;
    }

    public void setFavoriteLabel(String favoriteLabel) {
        this.favoriteLabel = favoriteLabel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataProvider() {
        return dataProvider;
    }

    public void setDataProvider(String dataProvider) {
        this.dataProvider = dataProvider;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getPersistenceType() {
        return persistenceType;
    }

    public void setPersistenceType(String persistenceType) {
        this.persistenceType = persistenceType;
    }
}
