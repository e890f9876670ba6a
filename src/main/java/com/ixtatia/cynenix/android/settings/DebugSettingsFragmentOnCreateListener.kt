/*
 * Handles a new pick in the debug environment list. A value that differs from the current one
 * becomes the default environment and the preference summary. Returning the changed flag means the
 * preference stores only a differing value.
 */
package com.ixtatia.cynenix.android.settings

import android.preference.ListPreference
import android.preference.Preference

internal class DebugSettingsFragmentOnCreateListener(private val fragment: DebugSettingsFragment) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference?,
                                    o: Any?): Boolean {
        val listPreference = preference as ListPreference
        val changed = listPreference.value != o
        if (changed) {
            val environments = fragment.environmentManager.availableEnvironments
            // The new value is an index string, so "2" selects the third available environment.
            val environment = environments[Integer.parseInt(o as String)]
            fragment.environmentManager.setDefaultEnvironment(environment)
            listPreference.summary = environment.name
        }
        return changed
    }
}
