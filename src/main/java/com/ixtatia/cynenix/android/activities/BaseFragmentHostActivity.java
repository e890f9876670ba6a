/*
 * Hosts one fragment at a time in the container view, and subclasses choose the first one through
 * getFragment. On a fresh start, onCreate hands that fragment to replaceFragment; later screens
 * are swapped in the same way with a fade. A null fragment finishes the activity instead. The
 * tagged replace records each swap on the back stack, and onHomePressed pops one step from it
 * before falling back to the superclass behaviour.
 */
package com.ixtatia.cynenix.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.fragments.FragmentReplacer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseFragmentHostActivity extends ActionBarBaseActivity implements FragmentReplacer {

    /**
     * Returns the fragment to show when the activity is created.
     *
     * @return initial {@link Fragment}
     */
    public abstract Fragment getFragment();

    @Override
    protected int getToolbarID() {
        return R.id.toolbar;
    }

    @Override
    protected int getLayoutId() {
        return 2131492998;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // already shown, and adding the initial one again would replace it.
        if (savedInstanceState == null) {
            replaceFragment(getFragment());
        }
        setupActionBar();
    }

    @Override
    public void replaceFragment(Fragment fragment, String tag) {
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(
                    R.anim.fade_in, R.anim.fade_out,
                    R.anim.fade_in, R.anim.fade_out);
            // Adding the swap to the back stack under the given tag lets popFragmentBackstack undo
            // it. The untagged overload below skips this, so its swaps cannot be popped.
            ft.replace(R.id.container, fragment).addToBackStack(tag).commit();
        } else {
            finish();
        }
    }

    @Override
    public void replaceFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(
                    R.anim.fade_in, R.anim.fade_out,
                    R.anim.fade_in, R.anim.fade_out);
            ft.replace(R.id.container, fragment).commit();
        } else {
            finish();
        }
    }

    public boolean popFragmentBackstack() {
        // Returns true only if a back stack entry was actually popped; onHomePressed uses this to
        // decide whether to pass the press on.
        return getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onHomePressed() {
        if (!popFragmentBackstack()) {
            super.onHomePressed();
        }
    }
}
