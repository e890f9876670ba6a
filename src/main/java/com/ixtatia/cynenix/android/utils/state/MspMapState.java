package com.ixtatia.cynenix.android.utils.state;

import com.ixtatia.cynenix.android.models.v9.Mobilitypoint;
import com.ixtatia.cynenix.android.models.v9.Provider;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * In-memory state shared across the process, with no persistence.
 */
public class MspMapState {

    private Collection<Mobilitypoint> points = new ArrayList<>();
    private CameraPosition cameraPosition;
    /**
     * Never null until setMsp stores a null.
     */
    private List<Provider> mspList = new ArrayList<>();

    private static MspMapState instance;

    private MspMapState() {

    }

    public static MspMapState getInstance() {
        if (instance == null) {
            instance = new MspMapState();
        }
        return instance;
    }

    /**
     * @return A List of {@link com.ixtatia.cynenix.android.models.v9.Provider}
     */
    public List<Provider> getMsp() {
        // The stored list itself is returned, so changes made by callers are shared.
        return mspList;
    }

    public void setMsp(List<Provider> mspList) {
        this.mspList = mspList;
    }


    /**
     * Call this method to save the latest position of the map.
     *
     * @param cameraPosition the latest camera position of the map
     */
    public void setLastMapCameraPosition(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }


    /**
     * Null until setLastMapCameraPosition is called.
     */
    public CameraPosition getLastMapCameraPosition() {
        return cameraPosition;
    }

}
