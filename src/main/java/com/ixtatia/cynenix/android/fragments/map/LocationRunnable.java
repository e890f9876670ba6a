/*
 * Callback given a device location fix by the map fragment.
 */
package com.ixtatia.cynenix.android.fragments.map;

import android.location.Location;

public interface LocationRunnable {
    void onLocation(Location location);
}
