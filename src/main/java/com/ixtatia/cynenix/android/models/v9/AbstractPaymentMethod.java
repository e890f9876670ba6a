/*
 * Base for payment methods, holding an id, a type and a discountable flag. It parcels them as
 * three strings in a fixed order, and subclasses append their own fields after them.
 */
package com.ixtatia.cynenix.android.models.v9;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("ALL")
public abstract class AbstractPaymentMethod implements Parcelable
{
	public enum Type
	{
		PayPalAccount,
		CreditCard
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(type.name());
		dest.writeString(id);
		dest.writeString(String.valueOf(discountable));
	}

	public String getId()
	{
		return id;
	}

	public abstract Type getType();

	public String id;
	public boolean discountable;
	public Type type;

	protected AbstractPaymentMethod(String id, Type type)
	{
		this.id = id;
		this.type = type;
		this.discountable = false;
	}

	protected AbstractPaymentMethod(Parcel in)
	{
		this.type = Type.valueOf(in.readString());
		this.id = in.readString();
		// Reads back the "true"/"false" string that writeToParcel wrote: "true" gives true and
		// "false" gives false.
		this.discountable = "true".contains(in.readString().toLowerCase());
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o)
			return true;
		if(o == null || getClass() != o.getClass())
			return false;

		AbstractPaymentMethod that = (AbstractPaymentMethod)o;

		if(id != null ? !id.equals(that.id) : that.id != null)
			return false;

		if(type != null ? !type.equals(that.type) : that.type != null)
			return false;

		if(discountable != that.discountable)
			return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		// Combines the same three fields as equals. For example, a null id and null type with
		// discountable true gives 31*(31*0+0)+1 = 1.
		int result = id != null ? id.hashCode() : 0;
		int typeHC = type != null ? type.hashCode() : 0;
		result = 31 * result + typeHC;
		result = 31 * result + (discountable ? 1 : 0);
		return result;
	}
}
