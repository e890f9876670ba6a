/*
 * Connects PaymentProfilesActivity's fields to views found under a source view by id and routes
 * the add button's clicks to addPaymentMethod. unbind clears those fields and the listener and
 * refuses a second call.
 */
package com.ixtatia.cynenix.android.activities.payment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtatia.cynenix.android.R;

public class PaymentProfilesActivity_ViewBinding implements Unbinder {
  private PaymentProfilesActivity target;

  /**
   * Keeps the add button so unbind can detach its click listener.
   */
  private View view2131297001;

  public PaymentProfilesActivity_ViewBinding(final PaymentProfilesActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing, and the message names the field.
    target.progressView = Utils.findRequiredView(source, R.id.profiles_loading, "field 'progressView'");
    target.profilesEmpty = Utils.findRequiredView(source, R.id.profiles_empty, "field 'profilesEmpty'");
    target.rootView = Utils.findRequiredView(source, R.id.profiles_root, "field 'rootView'");
    target.profilesList = Utils.findRequiredViewAsType(source, R.id.profiles_list, "field 'profilesList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.profile_add_btn, "method 'addPaymentMethod'");
    view2131297001 = view;
    // The debouncing listener drops clicks that follow too quickly on another.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addPaymentMethod();
      }
    });
  }

  @Override
  public void unbind() {
    PaymentProfilesActivity target = this.target;
    // A second unbind fails because the target was nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressView = null;
    target.profilesEmpty = null;
    target.rootView = null;
    target.profilesList = null;

    view2131297001.setOnClickListener(null);
    view2131297001 = null;
  }
}
