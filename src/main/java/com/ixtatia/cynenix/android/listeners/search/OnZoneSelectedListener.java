/*
 * Callback that passes the selected zone as a string named abo.
 */
package com.ixtatia.cynenix.android.listeners.search;

public interface OnZoneSelectedListener {
    void onZoneSelected(String abo);
}
