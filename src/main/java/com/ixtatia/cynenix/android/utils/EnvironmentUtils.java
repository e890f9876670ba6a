/*
 * Reads the default environment from CynenixEnvironmentManager and maps it to strings.
 * getTickEOSShopName chooses between two shop names by environment, and getEnvName returns the
 * environment's raw name.
 */
package com.ixtatia.cynenix.android.utils;

import android.content.Context;

import com.ixtatia.cynenix.android.R;
import com.cynenix.network.environment.Environment;
import com.cynenix.network.environment.CynenixEnvironmentManager;

public class EnvironmentUtils {

    public static String getTickEOSShopName(Context context) {

        CynenixEnvironmentManager environmentManager = new CynenixEnvironmentManager(context);
        Environment currEnvironment = environmentManager.getDefaultEnvironment();

        // Production is matched case-sensitively and cork case-insensitively; production and every
        // unmatched environment give the same real name, so only cork yields the UAT name.
        String name =
            currEnvironment.name.equals(context.getString(R.string.environment_production)) ? context.getString(R.string.app_tickeos_name_real) :
                currEnvironment.name.equalsIgnoreCase(context.getString(R.string.environment_cork)) ? context.getString(R.string.app_tickeos_name_uat) :
                    context.getString(R.string.app_tickeos_name_real);

        return name;
    }

    public static String getEnvName(Context context){
        CynenixEnvironmentManager environmentManager = new CynenixEnvironmentManager(context);
        Environment currEnvironment = environmentManager.getDefaultEnvironment();

        return currEnvironment.name;
    }
}
