package com.squareup.whorlwind;

import okio.ByteString;

/**
 * A storage mechanism that is keyed on a string and holds bytes.
 */
public interface Storage {
	void clear();

	/**
	 * Remove {@code key} from this storage if present.
	 */
	void remove(String key);

	/**
	 * Put this {@code value} into the store with the given {@code key}.
	 */
	void put(String key, ByteString value);

	/**
	 * Get the byte array for the given {@code key} or null if none present.
	 */
	ByteString get(String key);
}
