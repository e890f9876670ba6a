/*
 * Binds the address list of an AddressDialogFragment and makes the new-address view start the
 * address activity through a debounced click listener; unbind releases both.
 */
package com.ixtatia.cynenix.android.addressmanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtatia.cynenix.android.R;

public class AddressDialogFragment_ViewBinding implements Unbinder {
  private AddressDialogFragment target;

  private View addressNewView;

  public AddressDialogFragment_ViewBinding(final AddressDialogFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.address_list, "field 'recyclerView'", RecyclerView.class);
    // This view is wired only to a method, so no fragment field receives it, and the binding keeps
    // its own reference so that unbind can detach the listener.
    view = Utils.findRequiredView(source, R.id.address_new, "method 'startAddressActivity'");
    addressNewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.startAddressActivity();
      }
    });
  }

  @Override
  public void unbind() {
    AddressDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    addressNewView.setOnClickListener(null);
    addressNewView = null;
  }
}
