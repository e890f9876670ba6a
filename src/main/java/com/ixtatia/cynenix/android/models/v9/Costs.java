/*
 * Wraps a list of AllCost entries and parcels it as a typed list that is rebuilt through
 * AllCost.CREATOR.
 */
package com.ixtatia.cynenix.android.models.v9;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("unused")
public class Costs implements Parcelable, Serializable
{

	public final List<AllCost> allCosts;

	public Costs(List<AllCost> allCosts)
	{
		this.allCosts = allCosts;
	}

	public Costs(Parcel source)
	{
		// Reads what writeTypedList wrote; a null list was written as length -1 and reads back as
		// null.
		this.allCosts = source.createTypedArrayList(AllCost.CREATOR);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeTypedList(this.allCosts);
	}


	public static final Creator<Costs> CREATOR = new Creator<Costs>()
	{
		@Override
		public Costs createFromParcel(Parcel source)
		{
			return new Costs(source);
		}

		@Override
		public Costs[] newArray(int size)
		{
			return new Costs[size];
		}
	};
}
