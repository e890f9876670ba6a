// Stand-in for Whorlwind 2.x (com.squareup.whorlwind): no version is served. Completes the partial
// copy in src/main/java (NullWhorlwind, Storage, SharedPreferencesStorage).
package com.squareup.whorlwind;

import android.content.Context;

import io.reactivex.Observable;

import okio.ByteString;

public abstract class Whorlwind {
    /** Answers as a device without fingerprint hardware: nothing can be stored securely. */
    public static Whorlwind create(Context context, Storage storage, String keyAlias) {
        return new NullWhorlwind();
    }

    public abstract boolean canStoreSecurely();

    public abstract Observable<ReadResult> read(String name);

    public abstract void write(String name, ByteString value);
}
