package com.ixtatia.cynenix.android.fragments.map;

/**
 * Notified from onLocateMeClicked once centering on the user has been started or deferred.
 */
public interface OnLocationClickListener {
    /**
     * Called when the user hits the "Locate Me" button
     * */
    void onLocationClick();
}
