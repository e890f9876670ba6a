/*
 * Inspects which location providers are enabled, reduces their on/off states to a LocationProvider
 * value, and offers a dialog that leads to the system location settings. Each check fetches
 * LocationManager from the given context and queries the GPS and network providers afresh, so
 * results reflect the settings at the moment of the call.
 */
package com.ixtatia.cynenix.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.ixtatia.cynenix.android.R;

public class LocationUtils {

    public static boolean isLocationActive(Context ctx)
    {
        LocationManager lm = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
        // True if at least one of GPS or network is on; isHighAccuracyActive needs both.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isHighAccuracyActive(Context ctx)
    {
        LocationManager lm = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isOnlyNetworkProviderActive(Context ctx)
    {
        LocationManager lm = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
        return !lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isOnlyGPSNetworkProviderActive(Context ctx)
    {
        LocationManager lm = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The checks are mutually exclusive: both providers on gives HIGH_ACCURACY, network only gives
     * POWER_SAVING, GPS only gives ONLY_GPS, and neither gives NONE.
     */
    public static LocationProvider getLocationProvider(Context ctx)
    {
        if (isHighAccuracyActive(ctx))
        {
            return LocationProvider.HIGH_ACCURACY;
        }

        if (isOnlyNetworkProviderActive(ctx))
        {
            return LocationProvider.POWER_SAVING;
        }

        if (isOnlyGPSNetworkProviderActive(ctx))
        {
            return LocationProvider.ONLY_GPS;
        }

        return LocationProvider.NONE;
    }

    /**
     * Opens the system location settings
     */
    public static void openLocationSetting(final Context ctx) {
        ctx.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public enum LocationProvider {
        HIGH_ACCURACY, ONLY_GPS, POWER_SAVING, NONE;
    }

    public static AlertDialog showNoLocationDialog(final Context ctx) {
        // Same dialog with no cancel listener.
        return showNoLocationDialog(ctx, null);
    }

    /**
     * Prompt the user to enable location settings.
     */
    public static AlertDialog showNoLocationDialog(final Context ctx, final DialogInterface.OnCancelListener onCancelListener) {
        // The positive button opens location settings. Cancel calls the listener itself before
        // dismissing, because a dismiss does not fire the cancel listener, while back-press
        // cancels reach it through setOnCancelListener. With a null listener, both simply close
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        builder.setTitle(R.string.mCommon_location);
        builder.setMessage(ctx.getResources().getString(R.string.mCommon_locationdisabled));
        builder.setPositiveButton(ctx.getResources().getString(R.string.mCommon_settings), (dialog, which) -> openLocationSetting(ctx));
        builder.setNegativeButton(ctx.getString(android.R.string.cancel), (dialog, which) -> {
            if (onCancelListener != null) {
                onCancelListener.onCancel(dialog);
            }
            dialog.dismiss();
        });
        builder.setOnCancelListener(onCancelListener);

        // show both creates and displays the dialog, so the returned dialog is already visible.
        return builder.show();
    }
}
