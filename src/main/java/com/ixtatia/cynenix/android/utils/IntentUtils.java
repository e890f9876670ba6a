package com.ixtatia.cynenix.android.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.Locale;

public class IntentUtils
{
    public static Intent mapsIntent(PackageManager pm, double latitude, double longitude, String locationName)
    {
        // Stage 1 Create a URI that says we want to view a geographical point but with a textual
        // label
        Locale locale = Locale.ENGLISH;
        // Locale.ENGLISH keeps '.' as the decimal separator. A locale using ',' would break the
        // comma-separated coordinates of the geo URI.
        String mapUriStr = String.format(locale, "geo:%1$f,%2$f?q=%1$f,%2$f (%3$s)", latitude, longitude, locationName);
        Intent googleMapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUriStr));

        // Stage 2 For this intent we are going to specify the Google Maps app
        googleMapIntent.setPackage("com.google.android.apps.maps");

        // Stage 3 Before sending, make sure it resolves.
        // This fails if Google Maps isn't installed
        ComponentName componentName = googleMapIntent.resolveActivity(pm);
        if (componentName != null)
        {
            return googleMapIntent;
        }

        // Stage 4 Try again with the URL
        String fallbackStr = String.format(locale, "http://maps.google.com/maps?z=12&t=m&q=loc:%1$f,%2$f", latitude, longitude);
        // This web URL has no package set, so any handler for it may open it. The location name is
        // not included here.
        Intent fallBack = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackStr));
        return fallBack;
    }
}
