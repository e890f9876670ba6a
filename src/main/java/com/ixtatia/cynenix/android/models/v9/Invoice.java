/*
 * Represents an invoice with a creation date, creditor, gross total and items, ordered by creation
 * date.
 */
package com.ixtatia.cynenix.android.models.v9;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Invoice implements Serializable, Comparable<Invoice>
{
	public Date createdAt;
	public String creditor;
	public double gross;
	public List<InvoiceItem> items;


	@Override
	public int compareTo(Invoice another)
	{
		// Both createdAt values must be non-null.
		return createdAt.compareTo(another.createdAt);
	}
}
