/*
 * Holds a single id string from a favorite post response.
 */
package com.ixtatia.cynenix.android.models.v9;

public class FavoritePostResponse
{
	public String id;
}
