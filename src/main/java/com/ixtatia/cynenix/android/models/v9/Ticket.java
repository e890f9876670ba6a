/*
 * Holds an immutable ticket description that is passed between Android components as a Parcelable
 * and is also Serializable. writeToParcel and the Parcel constructor must process fields in
 * exactly the same order, which is not the declaration order, because a Parcel carries no field
 * names. A new field has to be inserted at the same position in both. Within this class the Parcel
 * constructor is the only way to create a ticket.
 */
package com.ixtatia.cynenix.android.models.v9;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Ticket implements Parcelable, Serializable {

    public final long id;
    public final String label;
    public final String name;
    public final String subtitle;
    public final String productId;
    /**
     * Boxed, so a ticket can have no zone count.
     */
    public final Integer zones;
    public final List<String> zonesNames;
    public final String startStation;
    public final BigDecimal grossPrice;
    public final String currency;
    public final boolean isDefault;
    public final boolean isAdultTicket;
    public final String imageUrl;
    public final Calendar validityFrom;
    public final Calendar validityUntil;
    public final boolean needConsent;
    public final String providerTicketId;
    public final String customerCode;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.productId);
        dest.writeString(this.providerTicketId);
        dest.writeString(this.imageUrl);
        dest.writeString(this.name);
        dest.writeString(this.subtitle);
        // written as a nullable value so the reader stays aligned when zones is missing
        dest.writeValue(this.zones);
        dest.writeString(this.startStation);
        dest.writeStringList(this.zonesNames);
        dest.writeSerializable(this.grossPrice);
        dest.writeString(this.currency);
        // Booleans cross the Parcel as single bytes, 1 for true and 0 for false; any nonzero byte
        // reads back as true.
        dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAdultTicket ? (byte) 1 : (byte) 0);
        // Calendar, like BigDecimal above, is Serializable, so it goes through the Parcel by Java
        // serialization.
        dest.writeSerializable(this.validityFrom);
        dest.writeSerializable(this.validityUntil);
        dest.writeString(this.customerCode);
        dest.writeByte(this.needConsent ? (byte) 1 : (byte) 0);
        dest.writeString(this.label);
    }

    protected Ticket(Parcel in) {
        this.id = in.readLong();
        this.productId = in.readString();
        this.providerTicketId = in.readString();
        this.imageUrl = in.readString();
        this.name = in.readString();
        this.subtitle = in.readString();
        this.zones = (Integer) in.readValue(Integer.class.getClassLoader());
        // The list is created first because readStringList fills an existing list. It is filled
        // only after startStation is read, matching the write order.
        this.zonesNames = new ArrayList<>();
        this.startStation = in.readString();
        in.readStringList(this.zonesNames);
        this.grossPrice = (BigDecimal) in.readSerializable();
        this.currency = in.readString();
        this.isDefault = in.readByte() != 0;
        this.isAdultTicket = in.readByte() != 0;
        this.validityFrom = (Calendar) in.readSerializable();
        this.validityUntil = (Calendar) in.readSerializable();
        this.customerCode = in.readString();
        this.needConsent = in.readByte() != 0;
        this.label = in.readString();
    }

    public static final Creator<Ticket> CREATOR = new Creator<Ticket>() {
        @Override
        public Ticket createFromParcel(Parcel source) {
            return new Ticket(source);
        }

        @Override
        public Ticket[] newArray(int size) {
            return new Ticket[size];
        }
    };
}
