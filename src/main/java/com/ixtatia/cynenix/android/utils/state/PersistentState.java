/*
 * Keeps a process-wide singleton whose fields marked with PersistedProperty are saved to and
 * restored from a private SharedPreferences file as JSON, one entry per field name. Construction
 * reads the stored values straight away, so each field holds its last saved value, or its
 * initializer if nothing could be read. Reads and writes lock a shared monitor, and writing also
 * records the installed package version code.
 */
package com.ixtatia.cynenix.android.utils.state;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ixtatia.cynenix.android.annotations.PersistedProperty;
import com.ixtatia.cynenix.android.models.v9.FeatureDescriptionSettings;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PersistentState {
	public static final String   SHARED_PREF_FILE = "com.ixtatia.cynenix.android.utils.state.PersistentState";
	private static final String TAG = "PersistentState";

	/**
	 * Makes readPreferences and writePreferences exclusive of each other.
	 */
	private final Object monitor = new Object();

	/**
	 * version code of the installed package, stored alongside the preferences.
	 */
	private int packageVersionCode;

	@PersistedProperty
	private FeatureDescriptionSettings featureDescriptionSettings = new FeatureDescriptionSettings();


	// boilerplate: ----------------------------------------------------------------------------------------------------

	private static PersistentState instance;
	private Gson gson;

	private PersistentState(Context context) {
		this.gson = new Gson();
		init(context);
	}

	/**
	 * Creation is not synchronized, and only the first caller's context is used for loading;
	 * contexts passed later are ignored.
	 */
	public static PersistentState getInstance(Context context) {
		if (instance == null) {
			instance = new PersistentState(context);
		}
		return instance;
	}

	private static int getPackageVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("could not find my own package?!", e);
		}
	}

	/**
	 * initialize the state object
	 *
	 * @param context a context
	 */
	private void init(Context context) {
		this.packageVersionCode = getPackageVersionCode(context);

		// in case this is the first instance we init using preferences that will
		// override the constructor values:
		readPreferences(context);
	}

	/**
	 * update preferences from last app runs
	 *
	 * @param context a context
	 */
	public void readPreferences(Context context) {
		synchronized (monitor) {
			SharedPreferences    preferences = context.getSharedPreferences(SHARED_PREF_FILE, Context.MODE_PRIVATE);
			List<Field>          fields      = getAnnotatedFields();
			for (Field           field       : fields) {
				try {
					// A missing key falls back to the string "null", which Gson parses to null, so
					// the field keeps its current value.
					Object o = this.gson.fromJson(preferences.getString(field.getName(), "null"), field.getType());
					if (o == null) {
						continue;
					}
					field.set(this, o);

				} catch (Exception e) {
					// A bad entry is logged and skipped, and the remaining fields are still
					// loaded.
					Log.w(TAG, "could not unserialize '" + field.getName() + "': " + e);
				}
			}
		}
	}

	/**
	 * write members to persistent preferences
	 *
	 * @param context a context
	 */
	@SuppressLint("CommitPrefEdits")
	public void writePreferences(Context context) {
		synchronized (monitor) {
			SharedPreferences       preferences = context.getSharedPreferences(SHARED_PREF_FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor      = preferences.edit();
			editor.putInt("app_version", packageVersionCode);
			String        prop;
			List<Field>   fields  = getAnnotatedFields();
			// One failing field ends the loop, but entries already put are still applied below.
			try {
				for (Field    field   : fields) {
					prop = this.gson.toJson(field.get(this));
					editor.putString(field.getName(), prop);
				}
			} catch (Exception e) {
				Log.w(TAG, "could not serialize global state: " + e);
			}
			// apply saves to disk in the background, while the in-memory preferences update at
			// once.
			editor.apply();
		}
	}

	private List<Field> getAnnotatedFields() {
		List<Field> fields = new ArrayList<Field>();
		// Only fields declared on this class are scanned, so annotated fields of a superclass or
		// subclass are not persisted.
		for (Field field  : PersistentState.class.getDeclaredFields()) {
			PersistedProperty anno = field.getAnnotation(PersistedProperty.class);
			if (anno != null) {
				fields.add(field);
			}
		}
		return fields;
	}

}
