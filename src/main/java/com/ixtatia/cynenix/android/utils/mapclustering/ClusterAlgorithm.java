package com.ixtatia.cynenix.android.utils.mapclustering;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.algo.StaticCluster;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Grid clustering: the world map at the given zoom is cut into square cells of GRID_SIZE pixels,
 * and all items in one cell form one cluster at the centre of that cell.
 */
public class ClusterAlgorithm<T extends ClusterItem> implements Algorithm<T> {

    private static final int GRID_SIZE = 100;

    private final Set<T> items = new LinkedHashSet<>();

    @Override
    public void addItem(T item) {
        synchronized (items) {
            items.add(item);
        }
    }

    @Override
    public void addItems(Collection<T> items) {
        synchronized (this.items) {
            this.items.addAll(items);
        }
    }

    @Override
    public void clearItems() {
        synchronized (items) {
            items.clear();
        }
    }

    @Override
    public void removeItem(T item) {
        synchronized (items) {
            items.remove(item);
        }
    }

    @Override
    public Set<? extends Cluster<T>> getClusters(double zoom) {
        // Number of cells along one side of the world map at this zoom (256 px tiles).
        final long cells = (long) Math.ceil(256 * Math.pow(2, zoom) / GRID_SIZE);
        final SphericalMercatorProjection projection = new SphericalMercatorProjection(cells);
        final Map<Long, StaticCluster<T>> clustersByCell = new HashMap<>();
        synchronized (items) {
            for (T item : items) {
                final Point point = projection.toPoint(item.getPosition());
                final long x = (long) Math.floor(point.x);
                final long y = (long) Math.floor(point.y);
                final long cell = x * cells + y;
                StaticCluster<T> cluster = clustersByCell.get(cell);
                if (cluster == null) {
                    cluster = new StaticCluster<>(projection.toLatLng(new Point(x + 0.5, y + 0.5)));
                    clustersByCell.put(cell, cluster);
                }
                cluster.add(item);
            }
        }
        // Filled clusters only: their hash code depends on their items.
        return new HashSet<>(clustersByCell.values());
    }

    @Override
    public Collection<T> getItems() {
        synchronized (items) {
            return new ArrayList<>(items);
        }
    }
}
