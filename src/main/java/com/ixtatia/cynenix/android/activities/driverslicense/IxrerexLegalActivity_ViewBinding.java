/*
 * Wires IxrerexLegalActivity's accept and decline buttons to onAccept and onNoThanks, and removes
 * those listeners on unbind. No fields of the activity are assigned; only the two clicked views
 * are kept, so that unbind can detach their listeners.
 */
package com.ixtatia.cynenix.android.activities.driverslicense;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtatia.cynenix.android.R;

public class IxrerexLegalActivity_ViewBinding implements Unbinder {
    private IxrerexLegalActivity target;

    private View acceptView;
    private View noThanksView;

    public IxrerexLegalActivity_ViewBinding(final IxrerexLegalActivity target, View source) {
        this.target = target;

        View view;
        // A required lookup fails immediately if the layout lacks this id.
        view = Utils.findRequiredView(source, R.id.ixrerex_legal_accept, "method 'onAccept'");
        acceptView = view;
        // Debouncing drops a rapid second tap, so the activity is not finished twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onAccept();
            }
        });
        view = Utils.findRequiredView(source, R.id.ixrerex_legal_no_thanks, "method 'onNoThanks'");
        noThanksView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onNoThanks();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Clearing the listeners releases the anonymous classes that hold the activity.
        acceptView.setOnClickListener(null);
        acceptView = null;
        noThanksView.setOnClickListener(null);
        noThanksView = null;
    }
}
