package com.ixtatia.cynenix.android.fragments;

import android.support.v4.app.Fragment;

/**
 * Hosts that swap the fragment they show.
 */
public interface FragmentReplacer {
    void replaceFragment(Fragment fragment);

    void replaceFragment(Fragment fragment, String tag);
}
