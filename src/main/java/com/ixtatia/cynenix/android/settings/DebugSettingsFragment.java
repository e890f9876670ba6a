/*
 * Builds a settings screen in code with one list of the backend environments, taken from the
 * EnvironmentManager resolved through the app's Kodein container. Entries show environment names
 * and store their list positions as strings. The entry whose name equals the default environment's
 * name is preselected. Changes go to a DebugSettingsFragmentOnCreateListener built with this
 * fragment.
 */
package com.ixtatia.cynenix.android.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.R;
import com.github.salomonbrys.kodein.KodeinAware;
import com.cynenix.network.environment.Environment;
import com.cynenix.network.environment.EnvironmentManager;

import java.util.List;

/**
 * One list preference choosing the backend environment; its values are indexes into
 * getAvailableEnvironments.
 */
public class DebugSettingsFragment extends PreferenceFragment {

    /**
     * Resolved anew on each call; onCreate calls it twice.
     */
    public EnvironmentManager getEnvironmentManager() {
        return ((KodeinAware) CynenixApp.Companion.getApp()).getKodein().getTyped().instance(new EnvironmentManagerTypeReference());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Environment> environments = getEnvironmentManager().getAvailableEnvironments();
        Environment current = getEnvironmentManager().getDefaultEnvironment();
        CharSequence[] names = new CharSequence[environments.size()];
        CharSequence[] indexes = new CharSequence[environments.size()];
        // Stays -1 when no name matches, and the value "-1" matches no entry, so then no item is
        // checked.
        int selected = -1;
        for (int i = 0; i < environments.size(); i++) {
            names[i] = environments.get(i).name;
            indexes[i] = String.valueOf(i);
            // Matched by name, not by identity; with duplicate names the last one wins.
            if (environments.get(i).name.equals(current.name)) {
                selected = i;
            }
        }
        ListPreference environment = new ListPreference(getActivity());
        // The index is not written to shared preferences, so each opening starts again from the
        // default environment.
        environment.setPersistent(false);
        environment.setTitle(R.string.settings_environment);
        environment.setDialogTitle(R.string.settings_environment);
        environment.setEntries(names);
        environment.setEntryValues(indexes);
        environment.setValue(String.valueOf(selected));
        environment.setSummary(current.name);
        environment.setOnPreferenceChangeListener(new DebugSettingsFragmentOnCreateListener(this));

        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        screen.addPreference(environment);
        setPreferenceScreen(screen);
    }
}
