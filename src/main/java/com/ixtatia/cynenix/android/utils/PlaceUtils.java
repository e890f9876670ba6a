/*
 * Factory methods that build place models for the device's current position and for a place known
 * only by a given name. Both PlaceSearch builders use a single POI category holding the lowercase
 * ADDRESS type name, the UNKNOWN data provider value and the CURRENT persistence type.
 */
package com.ixtatia.cynenix.android.utils;

import android.content.Context;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.models.PersistenceType;
import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch;
import com.ixtatia.cynenix.android.models.PlaceSearch;
import com.ixtatia.cynenix.android.models.PlaceType;
import com.ixtatia.cynenix.android.models.v1.DataProvider;

import java.util.ArrayList;

public class PlaceUtils {
    public static PlaceSearch createCurrentPlace(Context context)
    {
        ArrayList<String> poiCategory = new ArrayList<String>();
        String type = PlaceType.ADDRESS.toString().toLowerCase();
        poiCategory.add(type);
        // The variable is reused: from here it holds the localized label passed as the name, while
        // the list keeps the lowercase type.
        type = context.getString(R.string.current_position_label);
        DataProvider dataProvider = DataProvider.UNKNOWN;
        return new PlaceSearch(null, type, dataProvider.val, poiCategory, null, null, PersistenceType.CURRENT);
    }
    public static PlaceMobilityPointAndTripSearch createCurrent(Context context)
    {
        return new PlaceMobilityPointAndTripSearch(PlaceType.ADDRESS, PersistenceType.CURRENT, null, null, null,context.getString(R.string.current_position_label));
    }

    /**
     * Same as createCurrentPlace, except that the caller's name replaces the localized label; the
     * result is still marked CURRENT.
     */
    public static PlaceSearch createInvalidPlace(String name) {
        ArrayList<String> poiCategory = new ArrayList<>();
        String type = PlaceType.ADDRESS.toString().toLowerCase();
        poiCategory.add(type);
        DataProvider dataProvider = DataProvider.UNKNOWN;
        return new PlaceSearch(null, name, dataProvider.val, poiCategory, null, null, PersistenceType.CURRENT);
    }
}
