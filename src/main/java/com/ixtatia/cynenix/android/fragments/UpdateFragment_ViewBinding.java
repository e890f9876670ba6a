/*
 * Binds the fragment's update button to its btnUpdateApp field and sends clicks on it to
 * onUpdateClick. unbind clears the field, detaches the listener, and throws if called a second
 * time.
 */
package com.ixtatia.cynenix.android.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtatia.cynenix.android.R;

public class UpdateFragment_ViewBinding implements Unbinder {
  private UpdateFragment target;

  /**
   * This reference is kept separately so unbind can remove the listener after the fragment's field
   * has been nulled.
   */
  private View updateAppButtonView;

  public UpdateFragment_ViewBinding(final UpdateFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_update_app, "field 'btnUpdateApp' and method 'onUpdateClick'");
    target.btnUpdateApp = Utils.castView(view, R.id.btn_update_app, "field 'btnUpdateApp'", Button.class);
    updateAppButtonView = view;
    // The debouncing listener filters rapid repeat clicks before doClick forwards them to the
    // fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onUpdateClick();
      }
    });
  }

  @Override
  public void unbind() {
    UpdateFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnUpdateApp = null;

    updateAppButtonView.setOnClickListener(null);
    updateAppButtonView = null;
  }
}
