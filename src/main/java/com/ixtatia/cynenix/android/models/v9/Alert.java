/*
 * Plain holder for an alert's title and body text.
 */
package com.ixtatia.cynenix.android.models.v9;

public class Alert
{
	public String body;
	public String title;

}
