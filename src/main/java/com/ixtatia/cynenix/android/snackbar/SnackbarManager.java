/*
 * Shows snackbars in one fragment's or one activity's view and tracks them by tag. The host is
 * held weakly, and the application context is kept for fallback toasts and for builders. show
 * picks the host. showInto falls back to a Toast when the host is gone or the manager was
 * destroyed. Otherwise it turns animation off when another snackbar is visible and registers the
 * snackbar by tag, dismissing any earlier one with that tag. It then shows the snackbar, or
 * replaces it in place. After destroy the map is null, so show makes toasts, hasSnackbarVisible
 * returns false, and hide and getSnackbar throw.
 */
package com.ixtatia.cynenix.android.snackbar;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nispok.snackbar.Snackbar;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SnackbarManager {

    /**
     * Only one of the two references is set, depending on which constructor ran. show tests
     * weakActivity to choose between them.
     */
    private WeakReference<Fragment> weakFragment;
    private WeakReference<Activity> weakActivity;
    /**
     * The application context is used for toasts and builders and is not tied to the host's
     * lifetime.
     */
    private  Context context;
    /**
     * Keyed by the snackbar's tag. Snackbars without a tag are not stored.
     */
    private Map<Object, Snackbar> snackbarMap;
    private Snackbar latestSnackbar;

    public SnackbarManager(Fragment fragment) {
        weakFragment = new WeakReference<Fragment>(fragment);
        // The fragment must already be attached here, because getActivity() is dereferenced.
        context = fragment.getActivity().getApplicationContext();
        snackbarMap = new HashMap<>();
    }

    public SnackbarManager(Activity activity) {
        weakActivity = new WeakReference<Activity>(activity);
        context = activity.getApplicationContext();
        snackbarMap = new HashMap<>();
    }

    public void showInto(Snackbar snackbar, Fragment fragment) {
        // A toast with the snackbar's text is shown when the manager is destroyed, the fragment
        // was collected or is not added, or it has no view yet.
        if (snackbarMap == null || fragment == null || !fragment.isAdded() || fragment.getView() == null) {
            Toast.makeText(context, snackbar.getText(), Toast.LENGTH_LONG).show();
        } else {
            // Animation runs only when no other tracked snackbar is showing. For example, a second
            // error shown over a first one appears without animation.
            snackbar.animation(!hasSnackbarVisible());
            map(snackbar);

            // A snackbar instance that is already showing, and not being dismissed, is swapped in
            // place. Any other snackbar is shown fresh.
            if (snackbar.isShowing() && !snackbar.isDimissing()) {
                snackbar.showByReplace((ViewGroup) fragment.getView(), true);
            } else {
                snackbar.show((ViewGroup) fragment.getView(), true);
            }
        }
    }

    public void showInto(Snackbar snackbar, Activity activity) {
        if (snackbarMap == null || activity == null) {
            Toast.makeText(context, snackbar.getText(), Toast.LENGTH_LONG).show();
        } else {
            snackbar.animation(!hasSnackbarVisible());
            map(snackbar);
            // android.R.id.content is the activity's content root, which hosts the snackbar.
            ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
            if (snackbar.isShowing() && !snackbar.isDimissing()) {
                snackbar.showByReplace(viewGroup, true);
            } else {
                snackbar.show(viewGroup, true);
            }

        }
    }

    public void show(Snackbar snackbar) {
        if (weakActivity != null) {
            // get() may return null once the host is collected, and showInto then falls back to a
            // toast.
            showInto(snackbar, weakActivity.get());
        } else {
            showInto(snackbar, weakFragment.get());
        }
    }

    public void showError(int messageId, SnackbarBuilder.OnDismissedListener listener) {
        // Builds through getSnackbarBuilder, so the message id is also the default tag.
        show(getSnackbarBuilder(listener).buildError(messageId));
    }

    public void showError(int messageId) {
        showError(messageId, null);
    }

    public void showError(String message, SnackbarBuilder.OnDismissedListener listener) {
        show(getSnackbarBuilder(listener).buildError(message));
    }

    public void showError(String message) {
        showError(message, null);
    }

    public void showInfo(int messageId, SnackbarBuilder.OnDismissedListener listener) {
        show(getSnackbarBuilder(listener).buildInfo(messageId));
    }

    public void showInfo(int messageId) {
        showInfo(messageId, null);
    }

    /**
     * The tag must equal the stored key, so an Integer resource id for int-built snackbars. An
     * unknown tag does nothing.
     */
    public void hide(Object tag) {
        if (snackbarMap == null) {
            throw new IllegalStateException("SnackbarManager already destroyed");
        }
        Snackbar current = snackbarMap.get(tag);
        if (current != null) {
            current.dismiss();
            snackbarMap.remove(tag);
        }
    }

    /**
     * Takes a String, so only snackbars with String tags, such as text-built ones, can be found
     * here.
     */
    public Snackbar getSnackbar(String tag) {
        if (snackbarMap == null) {
            throw new IllegalStateException("SnackbarManager already destroyed");
        }
        return snackbarMap.get(tag);
    }

    public boolean hasSnackbarVisible() {
        if (snackbarMap == null) {
            return false;
        }
        for (Snackbar current : snackbarMap.values()) {
            // A snackbar counts as visible if it is showing or already shown.
            if ((current.isShowing() || current.isShown())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The builder gets the application context, and a null listener leaves the builder without a
     * dismiss callback.
     */
    private SnackbarBuilder getSnackbarBuilder(SnackbarBuilder.OnDismissedListener listener) {

        SnackbarBuilder snackBarBuilder = SnackbarBuilder.with(context);
        if (listener != null) {
            snackBarBuilder.onDismissed(listener);
        }
        return snackBarBuilder;
    }

    /**
     * A snackbar with the same tag is dismissed before the new one takes its map entry.
     * latestSnackbar is updated even when there is no tag.
     */
    private void map(Snackbar snackbar) {
        Object tag = snackbar.getTag();
        if (tag != null) {
            if (snackbarMap.containsKey(tag)) {
                snackbarMap.get(tag).dismiss();
            }
            snackbarMap.put(snackbar.getTag(), snackbar);
        }

        latestSnackbar = snackbar;
    }

    /**
     * Dismisses every visible tracked snackbar, then nulls the map. This switches later calls to
     * the destroyed behaviour.
     */
    public void destroy() {
        for (Snackbar current : snackbarMap.values()) {
            if (current.isShowing() || current.isShown()) {
                current.dismiss();
            }
        }
        snackbarMap.clear();
        snackbarMap = null;
        latestSnackbar = null;
    }
}
