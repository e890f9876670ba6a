/*
 * Fills the six view fields of a PaymentAddressAdapter row holder from its item view and nulls
 * them again on unbind. Construction fails if any required view is missing or has the wrong type.
 * No click listeners are set here, because the holder's constructor attaches them itself.
 */
package com.ixtatia.cynenix.android.addressmanager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtatia.cynenix.android.R;

public final class PaymentAddressAdapter$AddressViewHolder_ViewBinding implements Unbinder {
  private PaymentAddressAdapter.AddressViewHolder target;

  public PaymentAddressAdapter$AddressViewHolder_ViewBinding(
      PaymentAddressAdapter.AddressViewHolder target, View source) {
    this.target = target;

    target.streetAddress = Utils.findRequiredViewAsType(source, R.id.address_item_street_address, "field 'streetAddress'", TextView.class);
    target.zipLocality = Utils.findRequiredViewAsType(source, R.id.address_item_postalcode_locality, "field 'zipLocality'", TextView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.address_item_checked, "field 'checkbox'", CheckBox.class);
    target.editButton = Utils.findRequiredViewAsType(source, R.id.address_item_edit, "field 'editButton'", ImageButton.class);
    target.wrapper = Utils.findRequiredViewAsType(source, R.id.address_item_wrapper, "field 'wrapper'", ViewGroup.class);
    target.addressLayout = Utils.findRequiredViewAsType(source, R.id.adress_item_layout, "field 'addressLayout'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    PaymentAddressAdapter.AddressViewHolder target = this.target;
    // Calling unbind twice throws, since the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.streetAddress = null;
    target.zipLocality = null;
    target.checkbox = null;
    target.editButton = null;
    target.wrapper = null;
    target.addressLayout = null;
  }
}
