/*
 * Connects DriversLicenseStatusActivity's bound fields and its button click handler to views found
 * under a given root view, in the form ButterKnife uses, and clears them again on unbind. The
 * constructor looks up each id as required, so a layout missing any of them fails immediately with
 * the quoted field name in the error. The button view is kept so unbind can detach its listener.
 */
package com.ixtatia.cynenix.android.activities.driverslicense;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtatia.cynenix.android.R;

public class DriversLicenseStatusActivity_ViewBinding implements Unbinder {
    private DriversLicenseStatusActivity target;

    /**
     * Kept only so unbind can remove the click listener set in the constructor.
     */
    private View enableCarsharingView;

    public DriversLicenseStatusActivity_ViewBinding(final DriversLicenseStatusActivity target, View source) {
        this.target = target;

        View view;
        target.progressBar = Utils.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
        target.content = Utils.findRequiredView(source, R.id.drivers_license_content, "field 'content'");
        // The AsType lookups also check the view's class, so a view of the wrong type fails here,
        // not at first use.
        target.statusImage = Utils.findRequiredViewAsType(source, R.id.drivers_license_status_image, "field 'statusImage'", ImageView.class);
        target.statusText = Utils.findRequiredViewAsType(source, R.id.drivers_license_status_text, "field 'statusText'", TextView.class);
        target.statusInfo = Utils.findRequiredViewAsType(source, R.id.drivers_license_status_info, "field 'statusInfo'", TextView.class);
        target.statusLine1Text = Utils.findRequiredViewAsType(source, R.id.drivers_license_status_line_1_text, "field 'statusLine1Text'", TextView.class);
        target.statusLine1Info = Utils.findRequiredViewAsType(source, R.id.drivers_license_status_line_1_info, "field 'statusLine1Info'", TextView.class);
        target.addressContent = Utils.findRequiredView(source, R.id.drivers_license_address_content, "field 'addressContent'");
        target.statusLine2Text = Utils.findRequiredViewAsType(source, R.id.drivers_license_status_line_2_text, "field 'statusLine2Text'", TextView.class);
        target.statusLine2Info = Utils.findRequiredViewAsType(source, R.id.drivers_license_status_line_2_info, "field 'statusLine2Info'", TextView.class);
        target.hint = Utils.findRequiredView(source, R.id.drivers_license_hint, "field 'hint'");
        // One lookup serves both the validateButton field and the enableCarsharing click handler.
        view = Utils.findRequiredView(source, R.id.drivers_license_button_enable_carsharing, "field 'validateButton' and method 'enableCarsharing'");
        target.validateButton = Utils.castView(view, R.id.drivers_license_button_enable_carsharing, "field 'validateButton'", Button.class);
        enableCarsharingView = view;
        // DebouncingOnClickListener ignores a second click arriving in quick succession, so a
        // double tap does not start the flow twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.enableCarsharing();
            }
        });
    }

    @Override
    public void unbind() {
        DriversLicenseStatusActivity target = this.target;
        // A second unbind throws instead of silently passing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progressBar = null;
        target.content = null;
        target.statusImage = null;
        target.statusText = null;
        target.statusInfo = null;
        target.statusLine1Text = null;
        target.statusLine1Info = null;
        target.addressContent = null;
        target.statusLine2Text = null;
        target.statusLine2Info = null;
        target.hint = null;
        target.validateButton = null;

        // Detaching the listener drops the view's reference to the activity through the anonymous
        // listener.
        enableCarsharingView.setOnClickListener(null);
        enableCarsharingView = null;
    }
}
