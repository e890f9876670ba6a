/*
 * Carries an optional discount balance summary across a Parcel. The outer class writes a presence
 * byte and then, only when a summary is present, the nested Summary. Summary stores the total
 * amount, the amount left and the currency as strings.
 */
package com.ixtatia.cynenix.android.models.v9;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.Currency;

public class DiscountBalanceSummary implements Parcelable
{
	private final Summary summary;


	/**
	 * This is the only constructor, and it reads from a Parcel, so instances come from CREATOR. A
	 * presence byte other than 1 yields no summary.
	 */
	public DiscountBalanceSummary(Parcel in)
	{
		boolean hasSummary = in.readByte() == 1;
		summary = hasSummary ? (Summary)in.readParcelable(Summary.class.getClassLoader()) : null;
	}

	public Summary getSummary()
	{
		return summary;
	}

	public boolean hasSummary()
	{
		return summary != null;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeByte((byte)(summary != null ? 1 : 0));
		if(summary != null)
		{
			dest.writeParcelable(summary, flags);
		}
	}

	public static final Creator<DiscountBalanceSummary> CREATOR = new Creator<DiscountBalanceSummary>()
	{
		@Override
		public DiscountBalanceSummary createFromParcel(Parcel in)
		{
			return new DiscountBalanceSummary(in);
		}

		@Override
		public DiscountBalanceSummary[] newArray(int size)
		{
			return new DiscountBalanceSummary[size];
		}
	};

	public static class Summary implements Parcelable
	{
		private final BigDecimal amount;
		private final BigDecimal amountLeft;
		private final Currency currency;

		public Summary(BigDecimal amount, BigDecimal amountLeft, Currency currency)
		{
			this.amount = amount;
			this.amountLeft = amountLeft;
			this.currency = currency;
		}

		public Summary(Parcel in)
		{
			// Parses the strings that writeToParcel wrote, in the same order. BigDecimal.toString
			// output parses back to an equal value, so "12.50" keeps its scale, and an unknown
			// currency code throws IllegalArgumentException.
			this(new BigDecimal(in.readString()), new BigDecimal(in.readString()), Currency.getInstance(in.readString()));
		}

		public BigDecimal getAmountLeft()
		{
			return amountLeft;
		}

		public Currency getCurrency()
		{
			return currency;
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			// amount has no getter and is read here only for parcelling.
			dest.writeString(amount.toString());
			dest.writeString(amountLeft.toString());
			dest.writeString(currency.getCurrencyCode());
		}

		public static final Creator<Summary> CREATOR = new Creator<Summary>()
		{
			@Override
			public Summary createFromParcel(Parcel in)
			{
				return new Summary(in);
			}

			@Override
			public Summary[] newArray(int size)
			{
				return new Summary[size];
			}
		};
	}
}
