/*
 * Pairs a saved place with a label and an optional placeId; Moshi maps place to the JSON key
 * abstractPlace.
 */
package com.ixtatia.cynenix.android.models.v9;

import com.ixtatia.cynenix.android.models.PlaceSearch;
import com.squareup.moshi.Json;

public class Favorite
{
	public String placeId;
	public String label;
	@Json(name = "abstractPlace")
	public PlaceSearch place;

	/**
	 * Leaves placeId null.
	 */
	public Favorite(PlaceSearch place, String label)
	{
		this.place = place;
		this.label = label;
	}

	public Favorite(PlaceSearch place, String label, String placeId)
	{
		this.place = place;
		this.label = label;
		this.placeId = placeId;
	}
}
