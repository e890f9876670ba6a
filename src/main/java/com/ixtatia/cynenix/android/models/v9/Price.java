/*
 * Holds a monetary amount with currency, gross and net values, VAT and a price type. Moshi maps it
 * from JSON under the names grossValue, netValue and priceType, and it is passed between Android
 * components as a Parcelable. getPriceString formats the gross amount and wraps it in a localized
 * template for the approximate type. writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package com.ixtatia.cynenix.android.models.v9;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.utils.StringUtils;
import com.google.common.base.MoreObjects;
import com.squareup.moshi.Json;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Currency;

public class Price implements Parcelable, Serializable {

	private static final long serialVersionUID = 2153221469907068040L;

	public final Currency currency;
    @Json(name = "grossValue")
	public BigDecimal gross;
    @Json(name = "netValue")
	public BigDecimal net;
	public final Double vat;
    /**
     * Kept as a raw string rather than a Type, and compared against Type names in getPriceString.
     */
    @Json(name = "priceType")
	public final String type;

    public enum Type {APPROXIMATE, FIXED, PRICE_PLUS}

    public Price(Currency currency, BigDecimal gross, BigDecimal net, Double vat, String type) {
        this.currency = currency;
        this.gross = gross;
        this.net = net;
        this.vat = vat;
        this.type = type;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(Price.class)
                .addValue(gross).toString();
    }

    /**
     * Formats gross with currency through StringUtils.formatCurrency. When type equals
     * "APPROXIMATE", the result is inserted into the common_priceapprox string resource with
     * String.format; otherwise it is returned as is. Any other type, including null, gets no
     * template.
     */
    public String getPriceString(Context context) {
        String priceString = StringUtils.formatCurrency(gross, currency);
        if (Type.APPROXIMATE.toString().equals(type)) {
            return String.format(context.getString(R.string.common_priceapprox), priceString);
        }
        return priceString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Currency and BigDecimal are both Serializable, so they go through the Parcel by Java
        // serialization.
        dest.writeSerializable(this.currency);
        dest.writeSerializable(this.gross);
        dest.writeSerializable(this.net);
        // written as a nullable value so the reader stays aligned when vat is missing
        dest.writeValue(this.vat);
        dest.writeString(this.type);
    }

    protected Price(Parcel in) {
        this.currency = (Currency) in.readSerializable();
        this.gross = (BigDecimal) in.readSerializable();
        this.net = (BigDecimal) in.readSerializable();
        this.vat = (Double) in.readValue(Double.class.getClassLoader());
        this.type = in.readString();
    }

    public static final Creator<Price> CREATOR = new Creator<Price>() {
        @Override
        public Price createFromParcel(Parcel source) {
            return new Price(source);
        }

        @Override
        public Price[] newArray(int size) {
            return new Price[size];
        }
    };
}
