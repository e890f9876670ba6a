/*
 * Represents a payment card as an immutable Parcelable, built through a fluent Builder or rebuilt
 * from a Parcel. When no card type is set, build() derives it from the number through
 * detectCardType, and getShortType maps that type to a two-letter code.
 */
package com.ixtatia.cynenix.android.models.v9;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class CreditCard implements Parcelable
{

	/**
	 * The Builder has setters only for type, number, expiration, owner and CVC, so paymentId,
	 * paymentValid and alias stay null on cards it builds.
	 */
	public static final class Builder
	{
		private String paymentId;
		private String paymentValid;
		private String cardType;
		private String cardNumber;
		private ExpirationDate expirationDate;
		private String ownerName;
		private String alias;
		private String cvc;

		public Builder cardType(String val)
		{
			cardType = val;
			return this;
		}

		public Builder cardNumber(String val)
		{
			cardNumber = val;
			return this;
		}

		public Builder expirationDate(ExpirationDate val)
		{
			expirationDate = val;
			return this;
		}

		public Builder ownerName(String val)
		{
			ownerName = val;
			return this;
		}

		public Builder cvc(String val)
		{
			cvc = val;
			return this;
		}

		public CreditCard build()
		{
			// Falls back to detection from the number, and a null or unmatched number yields the
			// empty type. For example, "5500000000000000" (55 followed by 14 digits) gives
			// Mastercard.
			if(cardType == null)
			{
				cardType(CreditCard.detectCardType(cardNumber));
			}
			return new CreditCard(this);
		}
	}

	public final String paymentId;
	public final String paymentValid;
	public final String cardType;
	public final String cardNumber;
	public final ExpirationDate expirationDate;
	public final String ownerName;
	public final String alias;
	public final String cvc;

	private CreditCard(Builder builder)
	{
		this.paymentId = builder.paymentId;
		this.paymentValid = builder.paymentValid;
		this.cardType = builder.cardType;
		this.cardNumber = builder.cardNumber;
		this.expirationDate = builder.expirationDate;
		this.ownerName = builder.ownerName;
		this.alias = builder.alias;
		this.cvc = builder.cvc;
	}

	/**
	 * Matches by prefix and length: Visa is a 4 followed by at least 12 more digits, Mastercard
	 * starts 51 to 55 with 16 digits in all, and Amex starts 34 or 37 with 15 in all. Anything
	 * else, including null or non-digits, returns the empty string.
	 */
	public static String detectCardType(String number)
	{
		String cardType = "";
		if(number != null)
		{
			if(number.matches("^4[0-9]{12}[0-9]*$"))
			{
				cardType = "Visa";
			}
			else if(number.matches("^5[1-5][0-9]{14}$"))
			{
				cardType = "Mastercard";
			}
			else if(number.matches("^3[47][0-9]{13}$"))
			{
				cardType = "Amex";
			}
		}
		return cardType;
	}

	/**
	 * Maps the stored type to a two-letter code, and any other type, including the empty string,
	 * yields null. The switch needs cardType to be non-null.
	 */
	public String getShortType()
	{
		String cardShortType = null;
		switch(cardType)
		{
			case "Visa":
				cardShortType = "VI";
				break;
			case "Mastercard":
				cardShortType = "CA";
				break;
			case "Amex":
				cardShortType = "AX";
				break;
		}
		return cardShortType;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Field order here must match the Parcel constructor exactly, because values are read back
		// by position.
		dest.writeString(this.paymentId);
		dest.writeString(this.paymentValid);
		dest.writeString(this.cardType);
		dest.writeString(this.cardNumber);
		dest.writeParcelable(this.expirationDate, 0);
		dest.writeString(this.ownerName);
		dest.writeString(this.alias);
		dest.writeString(this.cvc);
	}

	protected CreditCard(Parcel in)
	{
		this.paymentId = in.readString();
		this.paymentValid = in.readString();
		this.cardType = in.readString();
		this.cardNumber = in.readString();
		this.expirationDate = in.readParcelable(ExpirationDate.class.getClassLoader());
		this.ownerName = in.readString();
		this.alias = in.readString();
		this.cvc = in.readString();
	}

	public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>()
	{
		public CreditCard createFromParcel(Parcel source)
		{
			return new CreditCard(source);
		}

		public CreditCard[] newArray(int size)
		{
			return new CreditCard[size];
		}
	};
}
