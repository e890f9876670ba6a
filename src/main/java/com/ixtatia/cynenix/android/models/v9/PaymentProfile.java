/*
 * Models a payment profile that can be passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle fields in the same order: id, profile type,
 * name, discountable flag, address, payment method. A Parcel carries no field names, so any drift
 * between the two misreads every later field. equals and hashCode both use id, profileType, name,
 * address and paymentMethod but not discountable, so two profiles that differ only in that flag
 * compare equal and hash alike.
 */
package com.ixtatia.cynenix.android.models.v9;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents a specific payment profile.
 */
public class PaymentProfile implements Parcelable {
    public final String name;

    public final String id;
    public final ProfileType profileType;
    /**
     * Must be Parcelable, because it is written with writeParcelable and read back with
     * AbstractPaymentMethod's class loader.
     */
    public final AbstractPaymentMethod paymentMethod;

    /**
     * Mutable, unlike the fields above. It goes through the Parcel by Java serialization, so
     * Address has to be Serializable.
     */
    public Address address;
    public boolean discountable;

    public String getName() {
        return name;
    }

    public AbstractPaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public Address getAddress() {
        return address;
    }

    public String getId() {
        return id;
    }

    public enum ProfileType {
        PRIVATE,
        BUSINESS,
        SERVICE;

        @Override
        public String toString() {
            // Keeps the first letter and lower-cases the rest, so PRIVATE is shown as Private and
            // BUSINESS as Business.
            return name().charAt(0) + name().substring(1).toLowerCase();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // Stores the enum by ordinal, with -1 for null. Reordering or inserting ProfileType
        // constants changes which constant an ordinal maps back to.
        dest.writeInt(this.profileType == null ? -1 : this.profileType.ordinal());
        dest.writeString(this.name);
        dest.writeByte(this.discountable ? (byte) 1 : (byte) 0);
        dest.writeSerializable(this.address);
        dest.writeParcelable(this.paymentMethod, 0);
    }

    protected PaymentProfile(Parcel in) {
        this.id = in.readString();
        int tmpProfileType = in.readInt();
        // Reverses the -1 sentinel. An ordinal outside the enum's range throws
        // ArrayIndexOutOfBoundsException here.
        this.profileType = tmpProfileType == -1 ? null : ProfileType.values()[tmpProfileType];
        this.name = in.readString();
        this.discountable = in.readByte() != 0;
        this.address = (Address) in.readSerializable();
        this.paymentMethod = in.readParcelable(AbstractPaymentMethod.class.getClassLoader());
    }

    public static final Creator<PaymentProfile> CREATOR = new Creator<PaymentProfile>() {
        @Override
        public PaymentProfile createFromParcel(Parcel source) {
            return new PaymentProfile(source);
        }

        @Override
        public PaymentProfile[] newArray(int size) {
            return new PaymentProfile[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PaymentProfile that = (PaymentProfile) o;

        // Each reference field is compared null-safely: two nulls match, and null against non-null
        // does not.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (profileType != that.profileType) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (address != null ? !address.equals(that.address) : that.address != null) return false;
        return paymentMethod != null ? paymentMethod.equals(that.paymentMethod) : that.paymentMethod == null;

    }

    @Override
    public int hashCode() {
        // Folds the same five fields that equals uses with the multiplier 31, using 0 for null, so
        // equal profiles get equal hashes.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (profileType != null ? profileType.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (paymentMethod != null ? paymentMethod.hashCode() : 0);
        return result;
    }
}
