// Stand-in for Whorlwind 2.x (com.squareup.whorlwind): no version is served.
package com.squareup.whorlwind;

import okio.ByteString;

public final class ReadResult {
    public enum ReadState {
        NEEDS_AUTH, UNRECOVERABLE_ERROR, AUTHORIZATION_ERROR, RECOVERABLE_ERROR, READY
    }

    public final ReadState readState;
    public final String message;
    public final ByteString value;

    ReadResult(ReadState readState, String message, ByteString value) {
        this.readState = readState;
        this.message = message;
        this.value = value;
    }
}
