/*
 * Fans one broadcast out to this app's own receivers that match it. onReceive clears the intent's
 * explicit component and asks PackageManager which receivers match the intent. Each enabled,
 * exported receiver in this package, other than this class, is created by reflection and called
 * directly with the intent pointed at its class. An error in one receiver is logged and the loop
 * goes on to the next.
 */
package com.ixtatia.cynenix.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;

public class CompositeBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = CompositeBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();

        // Without this, the query would match only the component the intent already names, which
        // is this receiver.
        intent.setComponent(null);

        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, 0);

        for (ResolveInfo resolveInfo : receivers) {
            ActivityInfo info = resolveInfo.activityInfo;
            if (info.enabled && info.exported && info.packageName.equals(context.getPackageName())) {
                String className = info.name;
                // Skipping itself keeps this receiver from calling its own onReceive again without
                // end.
                if(info.name.equals(getClass().getName())){
                    continue;
                }
                try{
                    BroadcastReceiver br = (BroadcastReceiver) Class.forName(className).newInstance();
                    // The one intent object is shared, so its component is reset to each
                    // receiver's class just before that receiver is called.
                    intent.setClassName(context, className);
                    br.onReceive(context, intent);
                }
                catch (Throwable t){
                    Log.e(TAG, String.format("Error with receiver %s",className),t);
                    t.printStackTrace();
                }
            }
        }
    }

}
