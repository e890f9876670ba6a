package com.squareup.whorlwind;

import io.reactivex.Observable;

import okio.ByteString;

/**
 * {@link Whorlwind} that cannot store securely. Reads and writes throw an
 * {@link UnsupportedOperationException}.
 */
class NullWhorlwind extends Whorlwind {
  @Override public boolean canStoreSecurely() {
    return false;
  }

  @Override public Observable<ReadResult> read(String key) {
    throw new UnsupportedOperationException();
  }

  @Override public void write(String key, ByteString cipherText) {
    throw new UnsupportedOperationException();
  }
}
