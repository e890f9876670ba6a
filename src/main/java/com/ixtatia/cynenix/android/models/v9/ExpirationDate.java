/*
 * Holds an expiration as a year and month and formats it for display or transport. The public
 * constructor fixes day, hour, minute and second at zero and records the default time zone's
 * display name.
 */
package com.ixtatia.cynenix.android.models.v9;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.TimeZone;

@SuppressWarnings("unused")
public class ExpirationDate implements Parcelable, Serializable
{

	public final int year;
	public final int month;
	public final int day;
	public final int hour;
	public final int minute;
	public final int second;
	/**
	 * Pads to at least two digits. This field initializer also runs in the Parcel constructor, so
	 * parcelled instances can still format.
	 */
	private DecimalFormat formatter = new DecimalFormat("00");
	public final String timeZone;

	public ExpirationDate(int year, int month)
	{
		this.year = year;
		this.month = month;
		day = 0;
		hour = 0;
		minute = 0;
		second = 0;
		timeZone = TimeZone.getDefault().getDisplayName();
	}

	public String toMMYYWithSeparator()
	{
		// For example, month 3 and year 27 give "03/27"; a four-digit year prints all four digits.
		return (formatter.format(month) + "/" + formatter.format(year));
	}

	public String toYYYYMM()
	{
		// For example, year 2027 and month 3 give "202703".
		return (String.valueOf(year) + formatter.format(month));
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(this.year);
		dest.writeInt(this.month);
		dest.writeInt(this.day);
		dest.writeInt(this.hour);
		dest.writeInt(this.minute);
		dest.writeInt(this.second);
		dest.writeString(this.timeZone);
	}

	protected ExpirationDate(Parcel in)
	{
		this.year = in.readInt();
		this.month = in.readInt();
		this.day = in.readInt();
		this.hour = in.readInt();
		this.minute = in.readInt();
		this.second = in.readInt();
		this.timeZone = in.readString();
	}

	public static final Parcelable.Creator<ExpirationDate> CREATOR = new Parcelable.Creator<ExpirationDate>()
	{
		public ExpirationDate createFromParcel(Parcel source)
		{
			return new ExpirationDate(source);
		}

		public ExpirationDate[] newArray(int size)
		{
			return new ExpirationDate[size];
		}
	};
}
