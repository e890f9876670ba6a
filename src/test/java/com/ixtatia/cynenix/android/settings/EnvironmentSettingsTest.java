/*
 * Opens MainActivity on tab 2 against the local test backend, clicks the environment entry there,
 * and checks the SettingsActivity it starts. The first preference must list exactly one
 * environment, show it as the summary, hold the value 0, and leave nothing stored under the
 * environment key.
 */
package com.ixtatia.cynenix.android.settings;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.TestBackend;
import com.ixtatia.cynenix.android.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 61 and 74: the hidden environment entry of the profile tab and the environments it lists. */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentSettingsTest {

    @Test
    public void profileEnvironmentEntryListsTheEnvironmentsInUse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start();
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, -1, 2)).setup().get();
        // Runs work posted during creation before the entry is looked up and clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.about_environment).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
        // Assumes the environment list is the first preference on the screen; the cast fails if
        // another preference comes first.
        ListPreference environment = (ListPreference) fragment.getPreferenceScreen().getPreference(0);
        assertArrayEquals(new CharSequence[]{"Local stand-in"}, environment.getEntries());
        assertEquals("Local stand-in", environment.getSummary());
        assertEquals("0", environment.getValue());
        // A release build keeps the first environment and stores no choice.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("com.cynenix.environment.ENDPOINT"));
    }
}
