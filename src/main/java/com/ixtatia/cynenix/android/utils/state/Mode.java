package com.ixtatia.cynenix.android.utils.state;

/**
 * Just helper class to determine which mode you're in.
 */

public enum Mode {
    /**
     * Only these two values exist; a switch over Mode needs a case for each.
     */
    TRIP,
    ADHOC
}
