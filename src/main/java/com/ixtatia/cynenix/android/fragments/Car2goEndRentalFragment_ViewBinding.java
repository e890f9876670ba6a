/*
 * Connects Car2goEndRentalFragment to its layout by finding each bound view by ID, assigning it to
 * the matching field and sending clicks on the end button to onEndRentalClick. unbind clears these
 * fields and the click listener, and it can run only once.
 */
package com.ixtatia.cynenix.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtatia.cynenix.android.R;

public class Car2goEndRentalFragment_ViewBinding implements Unbinder {
  private Car2goEndRentalFragment target;

  private View view2131297042;

  /**
   * Each lookup throws if the view is missing or has the wrong type; the description string names
   * the field in that error message.
   */
  public Car2goEndRentalFragment_ViewBinding(final Car2goEndRentalFragment target, View source) {
    this.target = target;

    target.rentalKeyView = Utils.findRequiredViewAsType(source, R.id.rental_key, "field 'rentalKeyView'", TextView.class);
    target.rentalAreaView = Utils.findRequiredViewAsType(source, R.id.rental_area, "field 'rentalAreaView'", TextView.class);
    target.rentalDoorsView = Utils.findRequiredViewAsType(source, R.id.rental_doors, "field 'rentalDoorsView'", TextView.class);
    target.rentalLightsView = Utils.findRequiredViewAsType(source, R.id.rental_lights, "field 'rentalLightsView'", TextView.class);
    target.rentalSupport = Utils.findRequiredViewAsType(source, R.id.rental_support, "field 'rentalSupport'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.rental_end, "field 'btnEndRental' and method 'onEndRentalClick'");
    target.btnEndRental = Utils.castView(view, R.id.rental_end, "field 'btnEndRental'", Button.class);
    // The button is kept here so unbind can remove its click listener later.
    view2131297042 = view;
    // DebouncingOnClickListener ignores repeated clicks in quick succession, so one tap starts one
    // confirmation.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEndRentalClick();
      }
    });
    target.tvCarLicensePlate = Utils.findRequiredViewAsType(source, R.id.tvCarLicensePlate, "field 'tvCarLicensePlate'", TextView.class);
  }

  @Override
  public void unbind() {
    Car2goEndRentalFragment target = this.target;
    // A second unbind throws, because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rentalKeyView = null;
    target.rentalAreaView = null;
    target.rentalDoorsView = null;
    target.rentalLightsView = null;
    target.rentalSupport = null;
    target.btnEndRental = null;
    target.tvCarLicensePlate = null;

    // Removing the listener ensures the button no longer refers to the fragment after unbinding.
    view2131297042.setOnClickListener(null);
    view2131297042 = null;
  }
}
