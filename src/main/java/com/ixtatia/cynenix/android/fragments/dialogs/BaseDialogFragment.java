/*
 * Gives the app's support-library dialogs a common setup: a style hook run from onCreate, outside
 * dismiss and cancel listeners, a stored container view, and lazy access to two fingerprint
 * objects from the app's Kodein container. The two provider fields are functions that look the
 * binding up each time they are invoked, so nothing is resolved when the dialog is constructed.
 */
package com.ixtatia.cynenix.android.fragments.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.ixtatia.cynenix.android.CynenixApp;
import com.github.salomonbrys.kodein.KodeinAware;
import com.github.salomonbrys.kodein.TypeToken;
import com.squareup.whorlwind.SharedPreferencesStorage;
import com.squareup.whorlwind.Whorlwind;

import kotlin.jvm.functions.Function0;

/**
 * Base of the app's dialogs: applyStyle runs in onCreate, and the dismiss and cancel listeners
 * set from outside are called after the dialog's own handling.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * The TypeReference subclasses keep the full generic type at runtime, which Kodein needs to
     * find the binding; the application must be KodeinAware when the function is invoked, or the
     * cast in provider throws.
     */
    private final Function0<SharedPreferencesStorage> fingerprintSharedStorage = provider(new SharedPreferencesStorageTypeReference());
    private final Function0<Whorlwind> fingerprintAuthenticator = provider(new WhorlwindTypeReference());

    private DialogInterface.OnDismissListener onDismissListener;
    private DialogInterface.OnCancelListener onCancelListener;
    private View containerView;

    /**
     * Subclasses call setStyle here.
     */
    protected void applyStyle() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate but before the dialog is built, so a setStyle call made in
        // applyStyle takes effect.
        applyStyle();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialog);
        }
    }

    public View getContainerView() {
        return containerView;
    }

    public void setContainerView(View containerView) {
        this.containerView = containerView;
    }

    public Function0<SharedPreferencesStorage> getFingerprintSharedStorage() {
        return fingerprintSharedStorage;
    }

    public Function0<Whorlwind> getFingerprintAuthenticator() {
        return fingerprintAuthenticator;
    }

    private static <T> Function0<T> provider(TypeToken<T> type) {
        // Each invocation repeats the lookup through the application object.
        return () -> ((KodeinAware) CynenixApp.Companion.getApp()).getKodein().getTyped().instance(type);
    }
}
