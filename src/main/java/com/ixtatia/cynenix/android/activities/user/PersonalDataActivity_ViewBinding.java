/*
 * Connects PersonalDataActivity to its layout. The constructor looks up each annotated view by id,
 * stores it in the matching activity field, and wires the set-PIN and edit buttons to
 * startPinCreation and edit. unbind undoes this by clearing the fields and removing both click
 * listeners, and it may run only once per binding.
 */
package com.ixtatia.cynenix.android.activities.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtatia.cynenix.android.R;

public class PersonalDataActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a null value marks the bindings as already released.
   */
  private PersonalDataActivity target;

  /**
   * The clicked views are kept here so that unbind can remove their listeners.
   */
  private View viewSetPin;

  private View viewEdit;

  public PersonalDataActivity_ViewBinding(final PersonalDataActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the field, if the id is missing or the view has another
    // type, so a mismatched layout fails as soon as binding runs.
    target.dataGroup = Utils.findRequiredViewAsType(source, R.id.personal_data_wrapper, "field 'dataGroup'", ViewGroup.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.personal_data_loading, "field 'progressBar'", ProgressBar.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.personal_data_name, "field 'tvName'", TextView.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.personal_data_email, "field 'tvEmail'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.personal_data_phone, "field 'tvPhone'", TextView.class);
    target.tvBirthday = Utils.findRequiredViewAsType(source, R.id.personal_data_birthday, "field 'tvBirthday'", TextView.class);
    target.tvPrivName = Utils.findRequiredViewAsType(source, R.id.personal_data_private_name, "field 'tvPrivName'", TextView.class);
    target.tvStreet = Utils.findRequiredViewAsType(source, R.id.personal_data_street, "field 'tvStreet'", TextView.class);
    target.tvZipLocality = Utils.findRequiredViewAsType(source, R.id.personal_data_zip_locality, "field 'tvZipLocality'", TextView.class);
    target.pinWrapper = Utils.findRequiredViewAsType(source, R.id.pd_pin_wrapper, "field 'pinWrapper'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.personal_data_setpin, "method 'startPinCreation'");
    viewSetPin = view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap does not start the PIN
    // screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.startPinCreation();
      }
    });
    view = Utils.findRequiredView(source, R.id.personal_data_edit, "method 'edit'");
    viewEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.edit();
      }
    });
  }

  @Override
  public void unbind() {
    PersonalDataActivity target = this.target;
    // A second call throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dataGroup = null;
    target.progressBar = null;
    target.tvName = null;
    target.tvEmail = null;
    target.tvPhone = null;
    target.tvBirthday = null;
    target.tvPrivName = null;
    target.tvStreet = null;
    target.tvZipLocality = null;
    target.pinWrapper = null;

    viewSetPin.setOnClickListener(null);
    viewSetPin = null;
    viewEdit.setOnClickListener(null);
    viewEdit = null;
  }
}
