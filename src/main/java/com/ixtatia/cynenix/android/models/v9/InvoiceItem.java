/*
 * Serializable invoice line with a description and a service start date.
 */
package com.ixtatia.cynenix.android.models.v9;

import java.io.Serializable;
import java.util.Date;

public class InvoiceItem implements Serializable
{
	public String description;
	public Date serviceStart;
}
