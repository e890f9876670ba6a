/*
 * Data sources as enum constants whose Moshi @Json names map the JSON strings osm, google and
 * unknown to them, with val holding the same string.
 */
package com.ixtatia.cynenix.android.models.v1;

import com.squareup.moshi.Json;

public enum DataProvider {
    @Json(name = "osm")
    OSM("osm"),
    @Json(name = "google")
    GOOGLE("google"),
    @Json(name = "unknown")
    UNKNOWN("unknown");

    public String val;

    DataProvider(final String val) {
        this.val = val;
    }

}
