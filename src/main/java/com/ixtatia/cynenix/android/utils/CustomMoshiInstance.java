/*
 * Builds one Moshi instance with thirteen custom type adapters in the constructor and exposes it
 * through getMoshi. getTripSearchMoshiInstance uses the same instance to turn a JSON array into a
 * list of Trip objects. Every adapter requested from one CustomMoshiInstance shares that
 * configuration, while each new CustomMoshiInstance builds a Moshi of its own.
 */
package com.ixtatia.cynenix.android.utils;

import com.ixtatia.cynenix.android.models.moshiadapters.BigDecimalAdapter;
import com.ixtatia.cynenix.android.models.moshiadapters.CalendarIso3339Adapter;
import com.ixtatia.cynenix.android.models.moshiadapters.CostsAdapter;
import com.ixtatia.cynenix.android.models.moshiadapters.CurrencyAdapter;
import com.ixtatia.cynenix.android.models.moshiadapters.DateAdapter;
import com.ixtatia.cynenix.android.models.moshiadapters.FavoriteConnectionAdapter;
import com.ixtatia.cynenix.android.models.moshiadapters.LatLngAdapter;
import com.ixtatia.cynenix.android.models.moshiadapters.LegAdapter;
import com.ixtatia.cynenix.android.models.moshiadapters.LocationAdapter;
import com.ixtatia.cynenix.android.models.moshiadapters.PriceAdapter;
import com.ixtatia.cynenix.android.models.moshiadapters.StepAdapter;
import com.ixtatia.cynenix.android.models.moshiadapters.URLAdapter;
import com.ixtatia.cynenix.android.models.moshiadapters.UUIDAdapter;
import com.ixtatia.cynenix.android.models.v9.Trip;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.List;

/**
 * Just a helper class for creating a Moshi instance with custom adapters
 */
public class CustomMoshiInstance {

	/**
	 * Assigned only in the constructor and never replaced, so getMoshi returns the same instance
	 * for the object's whole lifetime.
	 */
	private Moshi moshi;

	public CustomMoshiInstance() {
        // Moshi consults adapters added earlier before later ones and before its built-in ones, so
        // this order decides which adapter wins when two can handle the same type.
        moshi = new Moshi.Builder()
        		.add(new CalendarIso3339Adapter())
                .add(new DateAdapter())
                .add(new FavoriteConnectionAdapter())
                .add(new URLAdapter())
                .add(new PriceAdapter())
                .add(new LatLngAdapter())
                .add(new StepAdapter())
                .add(new LocationAdapter())
                .add(new LegAdapter())
                .add(new CostsAdapter())
                .add(new CurrencyAdapter())
                .add(new UUIDAdapter())
                .add(new BigDecimalAdapter())
                .build();
	}

	public Moshi getMoshi() {
		return moshi;
	}

    public List<Trip> getTripSearchMoshiInstance(String jsonString){

        // Stays null when fromJson throws IOException, so callers must be ready for a null list.
        List<Trip> tripList = null;

        final ParameterizedType tripListType = Types.newParameterizedType(List.class, Trip.class);
        final JsonAdapter<List<Trip>> tripListJsonAdapter = moshi.adapter(tripListType);
        try {
            // fromJson also yields null for the JSON literal null; a JsonDataException for
            // mismatched data is unchecked and is not caught by this block.
            tripList = tripListJsonAdapter.fromJson(jsonString);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tripList;
    }
}
