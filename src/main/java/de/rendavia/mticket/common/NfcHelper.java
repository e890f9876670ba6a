/*
 * Tells whether the device declares the NFC system feature; a true result says nothing about
 * whether NFC is switched on.
 */
package de.rendavia.mticket.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * NFC capability of the device.
 */
public final class NfcHelper {

    private NfcHelper() {
    }

    public static boolean isNfcCapable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
    }
}
