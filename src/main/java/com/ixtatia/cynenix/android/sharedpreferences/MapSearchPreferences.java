/*
 * Keeps map search toggles in the "map_search" file. The satellite flag is off by default. Each
 * mobility group has its own flag, which is on until it is set.
 */
package com.ixtatia.cynenix.android.sharedpreferences;

import android.content.Context;

import com.ixtatia.cynenix.android.models.v9.MobilitygroupType;

public class MapSearchPreferences extends SharedPreferencesWrapper {

    private static final String SATELLITE = "satellite";

    public MapSearchPreferences(Context context) {
        super(context, "map_search");
    }

    public boolean isSatelliteActive() {
        return getBoolean(SATELLITE, false);
    }

    public void setSatelliteActive(boolean active) {
        setBoolean(SATELLITE, active);
    }

    public boolean isMobilityGroupActive(MobilitygroupType mobilityGroup) {
        // The key is the enum constant's name(), so renaming a constant orphans its stored value.
        // Groups never set count as active.
        return getBoolean(mobilityGroup.name(), true);
    }

    public void setMobilityGroupActive(MobilitygroupType mobilityGroup, boolean active) {
        setBoolean(mobilityGroup.name(), active);
    }
}
