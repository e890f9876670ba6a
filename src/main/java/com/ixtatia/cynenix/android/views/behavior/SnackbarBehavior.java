/*
 * Moves a CoordinatorLayout child up so a Snackbar does not cover it. The coordinator treats every
 * Snackbar layout as a dependency and calls back when one changes or is removed. updateTranslation
 * then asks getTranslationY for the offset needed by the Snackbars that currently overlap the
 * child, and applies it. The last offset is cached in a field, so repeated callbacks with the same
 * value do nothing.
 */
package com.ixtatia.cynenix.android.views.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class SnackbarBehavior extends CoordinatorLayout.Behavior {

    /**
     * Last offset applied to the child; it is zero or negative, because getTranslationY starts at
     * 0 and only takes minimums.
     */
    private float translationY;

    public SnackbarBehavior() {
        super();
    }

    public SnackbarBehavior(Context context, AttributeSet attributeSet) {
        super();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof Snackbar.SnackbarLayout) {
            updateTranslation(parent, child, dependency);
        }
        // Returning false tells the coordinator that the child's size and position were left
        // alone; only its translation changes.
        return false;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof Snackbar.SnackbarLayout) {
            updateTranslation(parent, child, dependency);
        }
    }

    private void updateTranslation(CoordinatorLayout parent, View child, View dependency) {
        float translationY = getTranslationY(parent, child);
        if (translationY != this.translationY) {
            ViewCompat.animate(child).cancel();
            // A jump exactly equal to the Snackbar height means a whole Snackbar appeared or left,
            // so the move is animated, for example from 0 to -48 with a 48-pixel Snackbar; smaller
            // steps during the Snackbar's own slide are applied at once.
            if (Math.abs(translationY - this.translationY) == dependency.getHeight()) {
                ViewCompat.animate(child).translationY(translationY).setListener(null);
            } else {
                ViewCompat.setTranslationY(child, translationY);
            }
            this.translationY = translationY;
        }
    }

    private float getTranslationY(CoordinatorLayout parent, View child) {
        float minOffset = 0;
        List<View> dependencies = parent.getDependencies(child);
        for(int i = 0, z = dependencies.size(); i < z; i++) {
            View view = dependencies.get(i);
            if (view instanceof Snackbar.SnackbarLayout && parent.doViewsOverlap(child, view)) {
                // Snackbar translation minus its height gives how far the child must rise; the
                // smallest value over all overlapping Snackbars wins, and with none the result
                // stays 0.
                minOffset = Math.min(minOffset, ViewCompat.getTranslationY(view) - view.getHeight());
            }
        }
        return minOffset;
    }

}
