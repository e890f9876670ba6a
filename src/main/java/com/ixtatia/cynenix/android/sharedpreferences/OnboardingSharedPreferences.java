/*
 * Opens the "Onboarding" preferences file and adds no accessors of its own.
 */
package com.ixtatia.cynenix.android.sharedpreferences;

import android.content.Context;

public class OnboardingSharedPreferences extends SharedPreferencesWrapper   {

    public OnboardingSharedPreferences(Context context) {
        super(context, "Onboarding");
    }

}
