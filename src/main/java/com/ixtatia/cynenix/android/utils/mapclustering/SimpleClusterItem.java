/*
 * A map cluster item holding a fixed position and a drawable resource id that
 * SimpleClusterItemRenderer uses as the marker icon.
 */
package com.ixtatia.cynenix.android.utils.mapclustering;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class SimpleClusterItem implements ClusterItem {
    private final LatLng position;
    private final int resIcon;

    public SimpleClusterItem(int resIcon, LatLng position) {
        this.position = position;
        this.resIcon = resIcon;
    }


    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        // Title and snippet are always null, and the renderer sets no marker text either.
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    public int getResourceIcon() {
        return resIcon;
    }
}
