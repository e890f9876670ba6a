/*
 * Wires the views of an AddressActivity layout into its fields and routes clicks on the submit
 * button to its submit method, then undoes all of that in unbind. Each lookup goes through a
 * required-view helper, so a missing id or a wrong view type fails during construction with the
 * field named in the message.
 */
package com.ixtatia.cynenix.android.addressmanager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.views.AnimatedEditText;

public class AddressActivity_ViewBinding implements Unbinder {
  private AddressActivity target;

  /**
   * Kept separately so unbind can still remove the click listener after the target's field has
   * been nulled.
   */
  private View submitButtonView;

  public AddressActivity_ViewBinding(final AddressActivity target, View source) {
    this.target = target;

    View view;
    target.invoiceWrapper = Utils.findRequiredViewAsType(source, R.id.invoice_wrapper, "field 'invoiceWrapper'", ViewGroup.class);
    target.invoiceCompany = Utils.findRequiredViewAsType(source, R.id.invoice_company, "field 'invoiceCompany'", AnimatedEditText.class);
    target.invoiceFirstName = Utils.findRequiredViewAsType(source, R.id.invoice_firstname, "field 'invoiceFirstName'", AnimatedEditText.class);
    target.invoiceLastName = Utils.findRequiredViewAsType(source, R.id.invoice_lastname, "field 'invoiceLastName'", AnimatedEditText.class);
    target.invoiceStreet = Utils.findRequiredViewAsType(source, R.id.invoice_street, "field 'invoiceStreet'", AnimatedEditText.class);
    target.invoicePostalCode = Utils.findRequiredViewAsType(source, R.id.invoice_postalcode, "field 'invoicePostalCode'", AnimatedEditText.class);
    target.invoiceLocality = Utils.findRequiredViewAsType(source, R.id.invoice_locality, "field 'invoiceLocality'", AnimatedEditText.class);
    // The submit button is looked up once and used both for the field and for the click handler;
    // the debouncing listener drops clicks that arrive in quick succession.
    view = Utils.findRequiredView(source, R.id.address_submit, "field 'submitButton' and method 'submit'");
    target.submitButton = Utils.castView(view, R.id.address_submit, "field 'submitButton'", Button.class);
    submitButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.submit();
      }
    });
    target.progress = Utils.findRequiredViewAsType(source, R.id.address_progress, "field 'progress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    AddressActivity target = this.target;
    // A second unbind throws; the target reference is cleared first, so the binding counts as
    // cleared before the fields are reset.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.invoiceWrapper = null;
    target.invoiceCompany = null;
    target.invoiceFirstName = null;
    target.invoiceLastName = null;
    target.invoiceStreet = null;
    target.invoicePostalCode = null;
    target.invoiceLocality = null;
    target.submitButton = null;
    target.progress = null;

    submitButtonView.setOnClickListener(null);
    submitButtonView = null;
  }
}
