/*
 * Wraps a single Alert, which holds a title and a body.
 */
package com.ixtatia.cynenix.android.models.v9;

@SuppressWarnings("unused")
public class Aps
{
	public Alert alert;
}
