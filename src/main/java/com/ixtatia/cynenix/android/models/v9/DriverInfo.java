/*
 * Serializable contact details for a driver: name, comment, email addresses and telephone numbers.
 */
package com.ixtatia.cynenix.android.models.v9;

import java.io.Serializable;
import java.util.List;

public class DriverInfo implements Serializable
{
	public String name;
	public String comment;
	public List<String> emailAddresses;
	public List<String> telephoneNumbers;
}
