package com.ixtatia.cynenix.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.ixtatia.cynenix.android.R;

import java.util.ArrayList;
import java.util.List;

public class EmailClientHelper {

    /**
     * @param context
     *        Context to be used to access the PackageManager
     */
    public static void showEmailClientList(Context context) {

        // An empty list, including one left after a lookup error, leads to the "not found" alert
        // instead of a chooser.
        List<ResolveInfo> emailClientList = findEmailPackages(context);
        if (!emailClientList.isEmpty()) {
            displayEmailAppsDialog(emailClientList, context);
        } else {
            UIUtils.showAlertDialog(context, context.getString(R.string.mailclient_not_found), null);
        }
    }

    /**
     * Query the PackageManager for all activities that handle a "mailto:" view intent.
     *
     * @param context - the context used for PackageManager access
     * @return list of available Email clients (with their ResolveInfo)
     */
    private static List<ResolveInfo> findEmailPackages(Context context) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Only apps that handle a mailto view intent are listed. Each one is then opened
            // through its own launch intent, not through mailto.
            intent.setData(Uri.parse("mailto:?"));
            PackageManager pm = context.getPackageManager();
            return pm.queryIntentActivities(intent, 0);
        } catch (ActivityNotFoundException ex) {
            //suppressing the exception
        }

        return new ArrayList<>();
    }

    /**
     * Displays a dialog box with a list of Apps that can handle Email.
     *
     * @param availableEmailApps
     *        the List(ResolveInfo) of all the email apps
     * @param context
     *        Context used to display dialog box
     */
    private static void displayEmailAppsDialog(List<ResolveInfo> availableEmailApps, Context context) {

        //Create intents for all Email applications
        List<Intent> emailIntents = new ArrayList<>();

        for(ResolveInfo resolveInfo: availableEmailApps) {

            // getLaunchIntentForPackage returns null for a package without a launchable activity.
            emailIntents.add(context.getPackageManager().getLaunchIntentForPackage(resolveInfo.activityInfo.packageName));
        }

        // If null or empty, prompt one more time (without any extra
        // intent set up at all).
        if (emailIntents.size() > 0 && emailIntents.get(0) != null) {

            // The first intent becomes the chooser's main target. The rest are passed as initial
            // intents so that every client is offered.
            Intent chooserIntent = Intent.createChooser(emailIntents.remove(0), context.getString(R.string.mailclient_dialog_title));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, emailIntents.toArray(new Parcelable[emailIntents.size()]));
            context.startActivity(chooserIntent);
        } else {

            Intent intentItem = new Intent(Intent.ACTION_VIEW);
            intentItem.setType("message/rfc822");
            // NEW_TASK lets this start from a context that is not an Activity.
            intentItem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                context.startActivity(intentItem);
            } catch (ActivityNotFoundException e) {
                UIUtils.showAlertDialog(context, context.getString(R.string.mailclient_not_found), null);
            }
        }
    }
}
