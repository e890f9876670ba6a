/*
 * Response to a booking-prerequisites check, carrying a status flag, error strings,
 * dlValidationState, payment profiles, a content URL and pm10. It can pass through a Parcel, and
 * writeToParcel and the parcel constructor must handle the fields in the same order.
 */
package com.ixtatia.cynenix.android.models.booking;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtatia.cynenix.android.models.v9.PaymentProfile;

import java.io.Serializable;
import java.util.List;

public class BookingPrerequisitesResponse implements Parcelable, Serializable {

    public boolean status;
    public List<String> errors;
    public String dlValidationState;
    public List<PaymentProfile> paymentProfiles;
    public String contentUrl;
    /**
     * Defaults to FALSE. A null pm10 is written as 0 and so comes back as false.
     */
    public Boolean pm10 = Boolean.FALSE;

    protected BookingPrerequisitesResponse(Parcel in) {
        // Booleans travel as one byte, 1 for true and 0 for false.
        status = in.readByte() != 0;
        errors = in.createStringArrayList();
        dlValidationState = in.readString();
        paymentProfiles = in.createTypedArrayList(PaymentProfile.CREATOR);
        contentUrl = in.readString();
        // The field initializer runs before this body, so pm10 is non-null here and the byte is
        // read, matching the unconditional write.
        if (pm10 != null) {
            pm10 = in.readByte() != 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (status ? 1 : 0));
        dest.writeStringList(errors);
        dest.writeString(dlValidationState);
        dest.writeTypedList(paymentProfiles);
        dest.writeString(contentUrl);
        dest.writeByte((byte) (pm10 != null && pm10 ? 1 : 0));
    }

    @SuppressWarnings("unused")
    public static final Creator<BookingPrerequisitesResponse> CREATOR = new Creator<BookingPrerequisitesResponse>() {
        @Override
        public BookingPrerequisitesResponse createFromParcel(Parcel in) {
            return new BookingPrerequisitesResponse(in);
        }

        @Override
        public BookingPrerequisitesResponse[] newArray(int size) {
            return new BookingPrerequisitesResponse[size];
        }
    };
}
