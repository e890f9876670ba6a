/*
 * Holds one cost entry: a kind from CostType, the value as both a Long and a Double, and optional
 * price and reservation price objects, all immutable and parcelable.
 */
package com.ixtatia.cynenix.android.models.v9;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

@SuppressWarnings("unused")
public class AllCost implements Parcelable, Serializable
{

	public final CostType costType;
	public final Long valueAsLong;
	public final Double valueAsDouble;
	public final Price price;
	public final ReservationPrice reservationPrice;

	public AllCost(CostType costType, Long valueAsLong, Double valueAsDouble, Price price, ReservationPrice reservationPrice)
	{
		this.costType = costType;
		this.valueAsLong = valueAsLong;
		this.valueAsDouble = valueAsDouble;
		this.price = price;
		this.reservationPrice = reservationPrice;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Writes the enum ordinal, or -1 for null. The constructor maps it back through
		// CostType.values(), so reordering that enum changes what already parcelled data means.
		dest.writeInt(this.costType == null ? -1 : this.costType.ordinal());
		// writeValue stores a type tag with the value, so null Longs and Doubles survive the round
		// trip.
		dest.writeValue(this.valueAsLong);
		dest.writeValue(this.valueAsDouble);
		dest.writeParcelable(this.price, flags);
		dest.writeParcelable(this.reservationPrice, flags);
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them; for example, a stored 1 becomes
	 * PRICE.
	 */
	protected AllCost(Parcel in)
	{
		int tmpCostType = in.readInt();
		this.costType = tmpCostType == -1 ? null : CostType.values()[tmpCostType];
		this.valueAsLong = (Long)in.readValue(Long.class.getClassLoader());
		this.valueAsDouble = (Double)in.readValue(Double.class.getClassLoader());
		this.price = in.readParcelable(Price.class.getClassLoader());
		this.reservationPrice = in.readParcelable(ReservationPrice.class.getClassLoader());
	}

	public static final Parcelable.Creator<AllCost> CREATOR = new Parcelable.Creator<AllCost>()
	{
		@Override
		public AllCost createFromParcel(Parcel source)
		{
			return new AllCost(source);
		}

		@Override
		public AllCost[] newArray(int size)
		{
			return new AllCost[size];
		}
	};
}
