/*
 * Holds a postal address in public mutable fields, with value semantics. equals and hashCode both
 * cover all seven fields through Guava's null-tolerant helpers. Changing a field after the object
 * has been put into a hash-based collection therefore changes its hash.
 */
package com.ixtatia.cynenix.android.models.v9;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.Serializable;

public class PostalAddress implements Serializable
{

	private static final long	serialVersionUID	= 2676534167524002032L;

	public String	country;

	public String	state;

	public String	zip;

	public String	district;

	public String	city;

	public String	street;

	public String	houseNumber;

	@Override
    public int hashCode()
	{
		return Objects.hashCode(city, country, district, houseNumber, state, street,
				zip);
	}

	@Override
    public boolean equals(Object o)
	{
		if (o == null)
		{
			return false;
		}
		// Compares the exact class, so a subclass instance never equals a PostalAddress even when
		// every field matches.
		if (PostalAddress.class != o.getClass())
		{
			return false;
		}
		final PostalAddress address = (PostalAddress) o;

		return Objects.equal(city, address.city)
				&& Objects.equal(country, address.country)
				&& Objects.equal(district, address.district)
				&& Objects.equal(houseNumber, address.houseNumber)
				&& Objects.equal(state, address.state)
				&& Objects.equal(street, address.street)
				&& Objects.equal(zip, address.zip);
	}

	@Override
    public String toString()
	{
		// Lists the values unlabeled in the order city, country, district, house number, state,
		// street, zip, which is not the declaration order.
		return MoreObjects.toStringHelper(this)
				.addValue(city)
				.addValue(country)
				.addValue(district)
				.addValue(houseNumber)
				.addValue(state)
				.addValue(street)
				.addValue(zip).toString();
	}

}
