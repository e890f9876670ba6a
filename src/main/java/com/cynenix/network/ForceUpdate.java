package com.cynenix.network;

import android.app.Application;

/**
 * Implementations receive only the Application, so no Activity is available to host the dialog.
 */
public interface ForceUpdate {
    /**
     * Shows the force-update dialog via the application context.
     *
     * @param callee The apps' {@link Application}
     */
    void showDialog(Application callee);
}
