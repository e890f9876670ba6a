/*
 * Exposes one flag through hasPin, which is false when never set.
 */
package com.ixtatia.cynenix.android.models.user;

public class PinResponse {

    private boolean hasPin;

    public boolean hasPin() {
        return hasPin;
    }

}
