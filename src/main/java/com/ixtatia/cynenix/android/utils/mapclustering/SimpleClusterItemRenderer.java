/*
 * Draws each SimpleClusterItem as its own marker using the item's icon resource, and never draws
 * cluster bubbles because the cluster check returns a flag that nothing sets to true. The
 * constructor also installs a map-wide marker click listener that consumes every click.
 */
package com.ixtatia.cynenix.android.utils.mapclustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class SimpleClusterItemRenderer extends DefaultClusterRenderer<SimpleClusterItem> {
    private boolean useCluster = false;


    public SimpleClusterItemRenderer(Context context, GoogleMap map, ClusterManager<SimpleClusterItem> clusterManager) {
        super(context, map, clusterManager);

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true marks the click as handled, so the map neither moves the camera
                // nor opens an info window; this listener also replaces any set on the map
                // earlier.
                return true;
            }
        });
    }

    @Override
    protected void onBeforeClusterItemRendered(SimpleClusterItem item, MarkerOptions markerOptions) {
        markerOptions.icon(BitmapDescriptorFactory.fromResource(item.getResourceIcon()));
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<SimpleClusterItem> cluster) {
        return useCluster; // do not show cluster marker , show the item directly
    }

}
