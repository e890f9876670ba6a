/*
 * Payment method that carries a nonce and a billing agreement id and travels between Android
 * components as a Parcelable.
 */
package com.ixtatia.cynenix.android.models.v9;

import android.os.Parcel;
import android.os.Parcelable;

public class PayPalMethod extends AbstractPaymentMethod {

    private String billingAgreementId;

    public PayPalMethod(String paymentMethodNonce, String billingAgreementId) {
        super(paymentMethodNonce, Type.PayPalAccount);
        this.billingAgreementId = billingAgreementId;
    }

    /**
     * Lets the superclass read its fields first, matching writeToParcel, which writes the
     * superclass part before the billing agreement id.
     */
    protected PayPalMethod(Parcel in) {
        super(in);
        this.billingAgreementId = in.readString();
    }

    @Override
    public Type getType() {
        return Type.PayPalAccount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.billingAgreementId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<PayPalMethod> CREATOR = new Parcelable.Creator<PayPalMethod>() {
        @Override
        public PayPalMethod createFromParcel(Parcel source) {
            return new PayPalMethod(source);
        }

        @Override
        public PayPalMethod[] newArray(int size) {
            return new PayPalMethod[size];
        }
    };
}
