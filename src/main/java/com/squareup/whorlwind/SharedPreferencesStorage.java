/*
 * Implements Storage over a private SharedPreferences file, storing each ByteString as a base64
 * string under its key. The file is opened lazily on first use.
 */
package com.squareup.whorlwind;

import android.content.Context;
import android.content.SharedPreferences;

import okio.ByteString;

/**
 * A storage mechanism that is keyed on a string and holds bytes, backed by a
 * {@link SharedPreferences file} and base64 encoding.
 */
public final class SharedPreferencesStorage implements Storage {
	private final Context context;
	private final String name;
	private SharedPreferences prefs;

	public SharedPreferencesStorage(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	/**
	 * Synchronized so that concurrent first calls open the file once and share one instance.
	 */
	private synchronized SharedPreferences prefs() {
		if (prefs == null) {
			prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		}
		return prefs;
	}

	@Override
	public void clear() {
		// apply writes asynchronously: readers see the change at once, but it may not be on disk
		// yet.
		prefs().edit().clear().apply();
	}

	@Override
	public void remove(String key) {
		prefs().edit().remove(key).apply();
	}

	@Override
	public void put(String key, ByteString value) {
		prefs().edit().putString(key, value.base64()).apply();
	}

	@Override
	public ByteString get(String key) {
		String stored = prefs().getString(key, null);
		if (stored == null) {
			return null;
		}
		// A missing key gives null above; okio also returns null for text that is not valid
		// base64.
		return ByteString.decodeBase64(stored);
	}
}
