/*
 * Serializable holder for an agency's list of telephone numbers.
 */
package com.ixtatia.cynenix.android.models.v9;

import java.io.Serializable;
import java.util.List;

public class Agency implements Serializable
{
	private static final long serialVersionUID = -45730017285901607L;

	public List<String> telephoneNumbers;
}
