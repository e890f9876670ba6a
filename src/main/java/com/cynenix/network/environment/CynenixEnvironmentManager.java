/*
 * Loads the list of environments, each a name, an endpoint URL and optional key-value extras, from
 * nested array resources when the manager is built, and picks which one is the default. In debug
 * builds, as reported by Helper.isDebug, the chosen environment is saved in the default shared
 * preferences. getDefaultEnvironment reads it back from there, or saves the first loaded
 * environment when nothing is stored yet. Outside debug builds the first loaded environment is
 * returned and setDefaultEnvironment does nothing. Broken resource definitions end in a
 * RuntimeException whose message shows the expected resource layout.
 */
package com.cynenix.network.environment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.support.annotation.ArrayRes;

import com.cynenix.network.R;
import com.cynenix.tools.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CynenixEnvironmentManager implements EnvironmentManager {
    /**
     * Zero is never a valid Android resource ID, so it marks "no resource", both as the fallback
     * passed to getResourceId and in the guards below.
     */
    private static final int EMPTY_RESOURCE = 0;
    /**
     * The saved name and endpoint are only used when both of these keys are present.
     */
    private static final String ENVIRONMENT_NAME = "com.cynenix.environment.NAME";
    private static final String ENVIRONMENT_ENDPOINT = "com.cynenix.environment.ENDPOINT";
    /**
     * Holds the set of extra keys. Each value is stored under this prefix plus its key, e.g. key
     * "region" is stored under "com.cynenix.environment.EXTRASregion".
     */
    private static final String ENVIRONMENT_EXTRAS = "com.cynenix.environment.EXTRAS";

    /**
     * Default shared preferences, where the environment picked in debug builds is kept between
     * launches.
     */
    private final SharedPreferences sharedPreferences;
    /**
     * Filled once in the constructor, in the order of the resource array; index 0 is the fallback
     * default, so at least one environment must be defined.
     */
    private final List<Environment> environments;


    public CynenixEnvironmentManager(Context context) {
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Loading happens eagerly, so a missing or malformed environments array throws while the
        // manager is being built, not on first use.
        this.environments = loadEnvironments(context, R.array.environments);
    }

    /**
     * Always throws, but Java cannot see that from a void method, so callers still need the return
     * statements that follow it.
     */
    private static void throwEnvironmentError() {
        throw new RuntimeException("Make sure your project contains some environments. Create a resource file and" +
                "add following content: \n" +
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<resources>\n" +
                "    <!-- defines all available environments -->\n" +
                "    <array name=\"environments\">\n" +
                "        <item>@array/env_name</item>\n" +
                "    </array>\n" +
                "\n" +
                "    <!-- defines a single environment -->\n" +
                "    <array name=\"env_name\">\n" +
                "        <!-- name of the environment in app -->\n" +
                "        <item>Environment - Name</item>\n" +
                "        <!-- complete base url of the environment -->\n" +
                "        <item>https://some.environment.base/url</item>\n" +
                "        <!-- an OPTIONAL!!! array to store key-value pairs (see definition) -->\n" +
                "        <item>@array/env_extra</item>\n" +
                "    </array>\n" +
                "\n" +
                "\n" +
                "    <!-- defines the optional array of environment extras -->\n" +
                "    <array name=\"env_extra\">\n" +
                "        <!-- an array of a key-value pair -->\n" +
                "        <item>@array/extra_pair</item>\n" +
                "        <!-- add as many extras as you want! -->\n" +
                "    </array>\n" +
                "\n" +
                "    <!-- defines ONE key value store for the environment extras -->\n" +
                "    <string-array name=\"extra_pair\">\n" +
                "        <!-- key -->\n" +
                "        <item>some-extra-key</item>\n" +
                "        <!-- value -->\n" +
                "        <item>some-extra-value</item>\n" +
                "    </string-array>\n" +
                "</resources>\n");
    }


    private List<Environment> loadEnvironments(Context context, @ArrayRes int environmentsArrayRes) {
        // Guards against a zero ID before asking Resources for it.
        if (environmentsArrayRes == EMPTY_RESOURCE) {
            throwEnvironmentError();
        }

        // define stuff, since we need to recycle array resources
        TypedArray environmentArrays = null;
        // The try/finally pair exists so the TypedArray is recycled on every path, including the
        // throwing ones.
        try {
            environmentArrays = context.getResources().obtainTypedArray(environmentsArrayRes);


            final int count = environmentArrays.length();
            final List<Environment> environments = new ArrayList<>(count);

            for (int i = 0; i < count; i++) {
                TypedArray environmentEntries = null;
                try {
                    // getResourceId returns EMPTY_RESOURCE when item i is not a reference, and
                    // such items are skipped below.
                    final int environmentResourceId = environmentArrays.getResourceId(i, EMPTY_RESOURCE);
                    if (environmentResourceId != EMPTY_RESOURCE) {
                        // obtain environment!
                        environmentEntries = context.getResources().obtainTypedArray(environmentResourceId);

                        // extract EXTRAS
                        Map<String, String> extras = null;
                        // Extras are optional, so every failure here is swallowed and extras stay
                        // null. That includes the RuntimeException that extractEnvironmentExtras
                        // raises for a malformed extras array.
                        try {
                            // Index 2 is the third item of the environment array, the reference to
                            // its extras array.
                            final int extrasRes = environmentEntries.getResourceId(2, EMPTY_RESOURCE);
                            extras = extractEnvironmentExtras(context, extrasRes);
                        } catch (Exception e) {
                            /* ignore */
                        }

                        // add environment
                        environments.add(new Environment(
                                environmentEntries.getString(0),    // name
                                environmentEntries.getString(1),    // endpoint
                                extras                              // extras
                        ));
                    }
                } catch (Exception e) {
                    // Turns any failure while reading this environment into the configuration
                    // error, and the inner finally still recycles its array.
                    throwEnvironmentError();
                } finally {
                    // Recycled on each loop pass, so only one inner TypedArray is held at a time.
                    if (environmentEntries != null)
                        environmentEntries.recycle();
                }
            }

            // The outer finally still runs after this return and recycles environmentArrays.
            return environments;
        } catch (Resources.NotFoundException e) {
            // throw environment error
            throwEnvironmentError();
        } finally {
            if (environmentArrays != null)
                environmentArrays.recycle();
        }

        // Only reached in theory, because every catch above ends in throwEnvironmentError, which
        // never returns.
        return null;
    }

    /**
     * Returns null both for a zero resource and for an extras array with no usable pairs, so
     * callers only ever see null or a non-empty map. For example, extras holding [region, eu] and
     * a three-item array give {region=eu}.
     */
    private Map<String, String> extractEnvironmentExtras(Context context, int environmentExtrasResource) {
        if (environmentExtrasResource == EMPTY_RESOURCE) {
            return null;
        }

        TypedArray extras = null;
        try {
            extras = context.getResources().obtainTypedArray(environmentExtrasResource);

            final int count = extras.length();
            // When two pairs share a key, put keeps the later pair's value.
            final Map<String, String> environmentExtras = new HashMap<>(count);

            for (int i = 0; i < count; i++) {
                final int extraKeyValueResource = extras.getResourceId(i, EMPTY_RESOURCE);
                if (extraKeyValueResource != EMPTY_RESOURCE) {
                    // extract into array
                    final String[] entry = context.getResources().getStringArray(extraKeyValueResource);
                    if (entry.length == 2) { // if entry.length isn't 2, we ignore the value!
                        environmentExtras.put(entry[0], entry[1]);
                    }
                }
            }
            // An empty map is turned into null here, matching the zero-resource case above.
            if (!environmentExtras.isEmpty()) {
                return environmentExtras;
            }
        } catch (Exception e) {
            // Any failure, such as a referenced item that is not a string array, becomes the
            // configuration error.
            throwEnvironmentError();
        } finally {
            if (extras != null) {
                extras.recycle();
            }
        }
        return null;
    }


    // implementation

    @Override
    public Environment getDefaultEnvironment() {
        // The saved environment is rebuilt from preferences alone and is not matched against the
        // loaded list, so it is still returned after its resource definition is gone.
        Environment defaultEnvironment;
        // we can only operate in DEBUG mode
        if (Helper.isDebug()) {
            // check if there is a stored preferences
            if (sharedPreferences.contains(ENVIRONMENT_NAME)
                    && sharedPreferences.contains(ENVIRONMENT_ENDPOINT)) {

                // check for extras
                Map<String, String> extras = null;
                // The key set lives under ENVIRONMENT_EXTRAS itself, and each value under that
                // prefix plus its key. Keys whose value is missing are skipped.
                if (sharedPreferences.contains(ENVIRONMENT_EXTRAS)) {
                    final Set<String> extra_keys = sharedPreferences.getStringSet(ENVIRONMENT_EXTRAS, null);
                    if (extra_keys != null) {
                        extras = new HashMap<>();
                        for (final String key : extra_keys) {
                            final String original_key = ENVIRONMENT_EXTRAS + key;
                            final String extra_value = sharedPreferences.getString(original_key, null);
                            if (extra_value != null) {
                                extras.put(key, extra_value);
                            }
                        }
                    }
                }

                // read shared preferences
                defaultEnvironment = new Environment(
                        sharedPreferences.getString(ENVIRONMENT_NAME, null),        // name
                        sharedPreferences.getString(ENVIRONMENT_ENDPOINT, null),    // endpoint
                        extras                                                      // extras
                );
            } else {
                // write the default environment to preferences
                defaultEnvironment = environments.get(0);
                // Saving the first environment here means later debug calls read it back from
                // preferences instead of falling back again.
                setDefaultEnvironment(defaultEnvironment);
            }
        } else {
            // we are not in debug mode, so simply use the first environment
            defaultEnvironment = environments.get(0);
        }
        return defaultEnvironment;
    }

    @Override
    public void setDefaultEnvironment(Environment environment) {
        // Outside debug builds nothing is written, since getDefaultEnvironment ignores preferences
        // there anyway.
        if (Helper.isDebug()) {
            // All changes go through one editor, so name, endpoint and extras are published
            // together by the single apply call below.
            final SharedPreferences.Editor prefsEditor = sharedPreferences.edit()
                    .putString(ENVIRONMENT_NAME, environment.name)
                    .putString(ENVIRONMENT_ENDPOINT, environment.endpoint);

            // Extras stored for the previous selection are removed first.
            final Set<String> old_keys = sharedPreferences.getStringSet(ENVIRONMENT_EXTRAS, null);
            if (old_keys != null) {
                for (final String key : old_keys) {
                    prefsEditor.remove(ENVIRONMENT_EXTRAS + key);
                }
            }
            // The key set is always removed, so an environment without extras leaves no stale key
            // list behind.
            prefsEditor.remove(ENVIRONMENT_EXTRAS);

            // Null or empty extras store no key set, and getDefaultEnvironment then rebuilds
            // extras as null.
            if (environment.extras != null && !environment.extras.isEmpty()) {
                prefsEditor.putStringSet(ENVIRONMENT_EXTRAS, environment.extras.keySet());
                for (final String key : environment.extras.keySet()) {
                    final String value_key = ENVIRONMENT_EXTRAS + key;
                    prefsEditor.putString(value_key, environment.extras.get(key));
                }
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a following getDefaultEnvironment already sees the new selection.
            prefsEditor.apply();
        }
    }

    @Override
    public List<Environment> getAvailableEnvironments() {
        // Returns the manager's own list, not a copy, so changes made by callers also change which
        // environment sits at index 0.
        return environments;
    }
}
