/*
 * Describes a place where mobility is offered, so it can be shown as a map cluster item and passed
 * between Android components as a Parcelable or through Java serialization. The constructor and
 * getPosition derive a LatLng from place.geoPoint and cache it in a transient field; the parcel
 * also carries that value. Identity rests on id: hashCode uses only id, while equals also compares
 * coordinates when both sides already hold a position. The Parcel constructor and writeToParcel
 * must handle the same fields in the same order, with enums encoded as ordinals (-1 for null) and
 * optional lists placed behind a presence byte.
 */
package com.ixtatia.cynenix.android.models.v9;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.MoreObjects;
import com.google.maps.android.clustering.ClusterItem;
import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Mobilitypoint implements Parcelable, ClusterItem, Serializable {

    /**
     * Requires a non-null place with a non-null geoPoint, because position is computed here from
     * its coordinates; operatingModel and uid are not parameters and start as null.
     */
    public Mobilitypoint(
            PlaceMobilityPointAndTripSearch place,
            String id,
            DetailType detailType,
            String name,
            MobilitygroupType mobilitygroupType,
            String providerId,
            String providerLocationId,
            List<Detail> details,
            Map<String, String> properties,
            Map<String, String> bookingAttributes,
            Boolean bookable,
            Boolean reservationPossible,
            List<Agency> agencies) {
        this.place = place;
        this.id = id;
        this.detailType = detailType;
        this.name = name;
        this.mobilitygroupType = mobilitygroupType;
        this.providerId = providerId;
        this.providerLocationId = providerLocationId;
        this.details = details;
        this.properties = properties;
        this.bookingAttributes = bookingAttributes;
        this.bookable = bookable;
        this.reservationPossible = reservationPossible;
        this.agencies = agencies;
        this.position = new LatLng(place.geoPoint.lat, place.geoPoint.lng);
    }

    public PlaceMobilityPointAndTripSearch place;
    public String id;
    public final DetailType detailType;
    public OperatingModelType operatingModel;
    public final String name;

    /**
     * Moshi maps the JSON key mobilityGroupType, whose capital G differs from the field name, onto
     * this field.
     */
    @Json(name = "mobilityGroupType")
    public final MobilitygroupType mobilitygroupType;
    public final String providerId;
    public final String providerLocationId;
    public final List<Detail> details;
    public final Map<String, String> properties;
    /**
     * Non-final, unlike properties, so it can be replaced after construction; writeToParcel needs
     * it to be non-null.
     */
    public Map<String, String> bookingAttributes;
    public final Boolean bookable;
    public final Boolean reservationPossible;
    public final List<Agency> agencies;

    /**
     * Transient, so Java deserialization leaves it null until getPosition rebuilds it; parcels
     * carry it explicitly.
     */
    private transient LatLng position;
    private String uid;

    public static class Detail implements Serializable {
        public Calendar scheduledDate;
        public DriverInfo driverInfo;
        public Vehicle vehicle;
        public Price price;
        public PlaceMobilityPointAndTripSearch start;
        public PlaceMobilityPointAndTripSearch end;
    }

    public enum Property {
        usedCapacity,
        totalCapacity,
        stationType
    }

    public enum Car2goStationType {
        CHARGING_STATION,
        STATION
    }

    public enum DetailType {
        STATION,
        TRIP,
        VEHICLE
    }

    /**
     * Shows only the place and the mobility group type.
     */
    public String toString() {
        return MoreObjects.toStringHelper(Mobilitypoint.class)
                .add("place", this.place)
                .add("mobilityGroupType", this.mobilitygroupType)
                .toString();
    }

    /**
     * Recomputes the position from place.geoPoint when the cached value is null, which is the case
     * after Java deserialization.
     */
    public LatLng getPosition() {
        if (position == null) {
            position = new LatLng(place.geoPoint.lat, place.geoPoint.lng);
        }
        return position;
    }

    public String getTitle() {
        return null;
    }

    public String getSnippet() {
        return null;
    }

    /**
     * Equal when ids match and, if both objects have a position, the coordinates match exactly.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Mobilitypoint)) return false;

        Mobilitypoint that = (Mobilitypoint) o;

        if (this.id != null ? !this.id.equals(that.id) : that.id != null) return false;

        // Coordinates count only when both positions are present. A point whose position was never
        // rebuilt matches any point with the same id, whatever its coordinates.
        if (position != null && that.position != null) {
            if (position.latitude != that.position.latitude) return false;
            if (position.longitude != that.position.longitude) return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses only id, which equals always compares, so equal points hash alike; a null id hashes
        // to 0.
        return this.id != null ? this.id.hashCode() : 0;
    }

    //region Parcelable impl

    private Mobilitypoint(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them. A change on one side must
        // be mirrored on the other, or later values are read from the wrong bytes.
        this.place = (PlaceMobilityPointAndTripSearch) in.readSerializable();
        this.id = in.readString();
        int detailTypeOrdinal = in.readInt();
        // -1 marks a null enum, and any other value indexes values(), so writer and reader need
        // the same constant order.
        this.detailType = detailTypeOrdinal == -1 ? null : DetailType.values()[detailTypeOrdinal];
        int operatingModelOrdinal = in.readInt();
        this.operatingModel = operatingModelOrdinal == -1 ? null : OperatingModelType.values()[operatingModelOrdinal];
        this.name = in.readString();
        int mygtOrdinal = in.readInt();
        this.mobilitygroupType = mygtOrdinal == -1 ? null : MobilitygroupType.values()[mygtOrdinal];
        this.providerId = in.readString();
        this.providerLocationId = in.readString();

        // A presence byte comes before details, and the list itself follows only when that byte is
        // non-zero.
        boolean hasDetails = in.readByte() != 0;
        this.details = hasDetails ? (List<Detail>) in.readSerializable() : null;
        // Always a fresh map, so a parcelled point has non-null properties, empty when the stored
        // count is 0.
        this.properties = new HashMap<>();
        int propertiesSize = in.readInt();
        for (int i = 0; i < propertiesSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.properties.put(key, value);
        }

        // The Boolean fields come back as true or false, never null.
        this.bookable = in.readByte() != 0;
        this.reservationPossible = in.readByte() != 0;

        boolean hasAgencies = in.readByte() != 0;
        this.agencies = hasAgencies ? (List<Agency>) in.readSerializable() : null;

        this.bookingAttributes = new HashMap<>();
        int bookingAttributeSize = in.readInt();
        for (int i = 0; i < bookingAttributeSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.bookingAttributes.put(key, value);
        }

        // The position is read from the parcel, not recomputed from place.
        this.position = in.readParcelable(LatLng.class.getClassLoader());
        this.uid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.place);
        dest.writeString(this.id);
        dest.writeInt(this.detailType == null ? -1 : this.detailType.ordinal());
        dest.writeInt(this.operatingModel == null ? -1 : this.operatingModel.ordinal());
        dest.writeString(this.name);
        dest.writeInt(this.mobilitygroupType == null ? -1 : this.mobilitygroupType.ordinal());
        dest.writeString(this.providerId);
        dest.writeString(this.providerLocationId);

        // Writes 1 followed by the list when details exist, otherwise just 0.
        dest.writeByte((byte) (this.details != null ? 1 : 0));
        if (this.details != null) {
            // Passes an ArrayList to writeSerializable; any other List type is first copied into
            // one.
            if (this.details instanceof  ArrayList) {
                dest.writeSerializable((ArrayList<Detail>)this.details);
            } else {
                dest.writeSerializable(new ArrayList<Detail>(this.details));
            }
        }

        // Needs non-null properties. Writes the entry count, then key and value pairs, which the
        // reader loads back into a HashMap.
        dest.writeInt(this.properties.size());
        for (String key : this.properties.keySet()) {
            dest.writeString(key);
            dest.writeString(this.properties.get(key));
        }

        // Unboxes bookable and reservationPossible, so both must be non-null here.
        dest.writeByte((byte) (this.bookable ? 1 : 0));
        dest.writeByte((byte) (this.reservationPossible ? 1 : 0));

        dest.writeByte((byte) (this.agencies != null ? 1 : 0));
        if (this.agencies != null) {
            if (this.agencies instanceof  ArrayList) {
                dest.writeSerializable((ArrayList<Agency>) this.agencies);
            } else {
                dest.writeSerializable(new ArrayList<Agency>(this.agencies));
            }
        }

        // bookingAttributes must be non-null too and uses the same count-then-pairs layout.
        dest.writeInt(this.bookingAttributes.size());
        for (String key : this.bookingAttributes.keySet()) {
            dest.writeString(key);
            dest.writeString(this.bookingAttributes.get(key));
        }

        dest.writeParcelable(this.position, flags);
        dest.writeString(this.uid);
    }

    @Override
    public int describeContents() {
        // Reports no special contents such as file descriptors.
        return 0;
    }

    /**
     * Android uses this to rebuild points from a parcel through the private Parcel constructor and
     * to allocate typed arrays.
     */
    public static final Creator<Mobilitypoint> CREATOR = new Creator<Mobilitypoint>() {
        @Override
        public Mobilitypoint createFromParcel(Parcel source) {
            return new Mobilitypoint(source);
        }

        @Override
        public Mobilitypoint[] newArray(int size) {
            return new Mobilitypoint[size];
        }
    };

    //endregion
}
