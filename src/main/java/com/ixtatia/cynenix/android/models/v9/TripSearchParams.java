/*
 * Holds the inputs of a trip search, namely origin, destination, a date and whether that date is a
 * departure or an arrival time, and passes them between Android components as a Parcelable.
 * writeToParcel stores the three objects as Serializable values followed by one byte for the flag,
 * and the Parcel constructor reads them back in the same order. Both containsUserPlace and
 * hasUnresolvedUserPlace dereference origin and destination, so hasUnresolvedPlace should be false
 * before calling them.
 */
package com.ixtatia.cynenix.android.models.v9;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtatia.cynenix.android.models.PersistenceType;
import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch;

import java.util.Calendar;

public class TripSearchParams implements Parcelable {
    public PlaceMobilityPointAndTripSearch origin;
    public PlaceMobilityPointAndTripSearch destination;
    public Calendar date;
    public boolean isDeparture;

    public TripSearchParams(PlaceMobilityPointAndTripSearch origin,
                            PlaceMobilityPointAndTripSearch destination,
                            Calendar date,
                            boolean isDeparture) {
        this.origin = origin;
        this.destination = destination;
        this.date = date;
        this.isDeparture = isDeparture;
    }

    /**
     * The read order must match writeToParcel, or values would be cast to the wrong types.
     */
    protected TripSearchParams(Parcel in) {
        origin = (PlaceMobilityPointAndTripSearch) in.readSerializable();
        destination = (PlaceMobilityPointAndTripSearch) in.readSerializable();
        date = (Calendar) in.readSerializable();
        isDeparture = in.readByte() != 0;
    }

    /**
     * Swaps origin and destination but shares the same date Calendar and flag rather than copying
     * them.
     */
    public TripSearchParams switchPlaces() {
        return new TripSearchParams(destination, origin, date, isDeparture);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(origin);
        dest.writeSerializable(destination);
        dest.writeSerializable(date);
        dest.writeByte((byte) (isDeparture ? 1 : 0));
    }

    public static final Creator<TripSearchParams> CREATOR = new Creator<TripSearchParams>() {
        @Override
        public TripSearchParams createFromParcel(Parcel in) {
            return new TripSearchParams(in);
        }

        @Override
        public TripSearchParams[] newArray(int size) {
            return new TripSearchParams[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TripSearchParams)) {
            return false;
        }
        TripSearchParams that = (TripSearchParams)obj;
        return    that.isDeparture == this.isDeparture
                && that.date.equals(this.date)
                && that.destination.equals(this.destination)
                && that.origin.equals(this.origin);
    }

    @Override
    public int hashCode() {
        // Only date and flag enter the hash, which keeps it consistent with equals; for a null
        // date and isDeparture true the result is 31 * 0 + 1 = 1.
        int result = (date == null ? 0 : date.hashCode());
        return 31 * result + (isDeparture ? 1 : 0);
    }

    public boolean containsUserPlace() {
        return (origin.persistenceType == PersistenceType.CURRENT) || ( destination.persistenceType == PersistenceType.CURRENT);
    }

    /**
     * A place with neither an id nor a geoPoint is unresolved, and both ends are checked for this
     * before their coordinates.
     */
    public boolean hasUnresolvedUserPlace() {
        if (    (null == origin.id && null == origin.geoPoint)
             || (null == destination.id && null == destination.geoPoint)) {
            return true;
        }
        // Coordinates of exactly 0.0, 0.0 count as unresolved. Each place's point is examined
        // when it has one.
        if (null != origin.geoPoint) {
            if (    origin.geoPoint.lat == 0.0
                    &&  origin.geoPoint.lng == 0.0) {
                return true;
            }
        }
        if (null != destination.geoPoint) {
            if (    destination.geoPoint.lat == 0.0
                    &&  destination.geoPoint.lng == 0.0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only null checks happen here; a present place with no id or coordinates still passes.
     */
    public boolean hasUnresolvedPlace() {
        return null == origin || null == destination;
    }
}
