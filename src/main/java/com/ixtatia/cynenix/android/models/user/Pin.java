/*
 * Wraps a single integer PIN, set at construction and exposed by no accessor.
 */
package com.ixtatia.cynenix.android.models.user;

public class Pin {

    private int pin;

    public Pin(int pin) {
        this.pin = pin;
    }

}
