package com.ixtatia.cynenix.android.fragments;

/**
 * Marker interface with no members.
 */
public interface FragmentReplacer {
}
