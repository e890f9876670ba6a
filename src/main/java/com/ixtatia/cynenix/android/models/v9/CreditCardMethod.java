/*
 * Describes a stored credit-card payment method, adding card type, last characters, holder name
 * and expiry year and month to the base id, type and discountable flag. It parcels the base fields
 * first through the superclass, then its own, and the Parcel constructor reads them back in that
 * same order.
 */
package com.ixtatia.cynenix.android.models.v9;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class CreditCardMethod extends AbstractPaymentMethod
{
	private String cardType;
	private String lastChars;
	private String cardHolderName;
	private String expirationYear;
	private String expirationMonth;

	public String getCardType()
	{
		return cardType;
	}

	public String getLastChars()
	{
		return lastChars;
	}

	public String getExpirationYear()
	{
		return expirationYear;
	}

	public String getExpirationMonth()
	{
		return expirationMonth;
	}

	/**
	 * Returns the constant whatever the type field holds; the public constructor also sets that
	 * field to CreditCard.
	 */
	public Type getType()
	{
		return Type.CreditCard;
	}

	public CreditCardMethod(String id, String cardType, String lastChars, String cardHolderName, String expirationYear, String expirationMonth)
	{
		super(id, Type.CreditCard);
		this.cardType = cardType;
		this.lastChars = lastChars;
		this.cardHolderName = cardHolderName;
		this.expirationYear = expirationYear;
		this.expirationMonth = expirationMonth;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Base fields must come first because super(in) in the Parcel constructor consumes them
		// before the card fields are read.
		super.writeToParcel(dest, flags);
		dest.writeString(this.cardType);
		dest.writeString(this.lastChars);
		dest.writeString(this.cardHolderName);
		dest.writeString(this.expirationYear);
		dest.writeString(this.expirationMonth);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	protected CreditCardMethod(Parcel in)
	{
		super(in);
		this.cardType = in.readString();
		this.lastChars = in.readString();
		this.cardHolderName = in.readString();
		this.expirationYear = in.readString();
		this.expirationMonth = in.readString();
	}

	public static final Parcelable.Creator<CreditCardMethod> CREATOR = new Parcelable.Creator<CreditCardMethod>()
	{
		@Override
		public CreditCardMethod createFromParcel(Parcel source)
		{
			return new CreditCardMethod(source);
		}

		@Override
		public CreditCardMethod[] newArray(int size)
		{
			return new CreditCardMethod[size];
		}
	};

}
