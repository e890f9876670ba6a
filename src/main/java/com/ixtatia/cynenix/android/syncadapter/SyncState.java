/*
 * Enumerates three sync states: DELETED, NEEDS_SYNC and OK.
 */
package com.ixtatia.cynenix.android.syncadapter;

public enum SyncState {

    DELETED,
    NEEDS_SYNC,
    OK
}
