/*
 * Holds a reservation price, keeping the amounts as boxed integers and the currency and price type
 * as strings. It is passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor handle the fields in the same order. In this class the Parcel constructor is
 * the only constructor.
 */
package com.ixtatia.cynenix.android.models.v9;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Price for the reservation path, keeping all ints and strings without converting anything.
 */
public class ReservationPrice implements Parcelable, Serializable {
    public final Integer grossValue;
    public final Integer netValue;
    public final String currency;
    public final Integer vat;
    public final String priceType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null Integer distinct from zero, and readValue in the constructor
        // reads it back as null.
        dest.writeValue(this.grossValue);
        dest.writeValue(this.netValue);
        dest.writeString(this.currency);
        dest.writeValue(this.vat);
        dest.writeString(this.priceType);
    }

    protected ReservationPrice(Parcel in) {
        this.grossValue = (Integer) in.readValue(Integer.class.getClassLoader());
        this.netValue = (Integer) in.readValue(Integer.class.getClassLoader());
        this.currency = in.readString();
        this.vat = (Integer) in.readValue(Integer.class.getClassLoader());
        this.priceType = in.readString();
    }

    public static final Creator<ReservationPrice> CREATOR = new Creator<ReservationPrice>() {
        @Override
        public ReservationPrice createFromParcel(Parcel source) {
            return new ReservationPrice(source);
        }

        @Override
        public ReservationPrice[] newArray(int size) {
            return new ReservationPrice[size];
        }
    };
}
