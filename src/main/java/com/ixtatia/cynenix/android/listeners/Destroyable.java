package com.ixtatia.cynenix.android.listeners;

/**
 * Objects that need an explicit teardown when their owner is destroyed.
 */
public interface Destroyable {
    void onDestroy();
}
