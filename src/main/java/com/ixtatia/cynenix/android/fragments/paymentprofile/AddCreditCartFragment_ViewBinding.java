/*
 * Wires AddCreditCartFragment to its layout with ButterKnife. The constructor looks up each view
 * by id, stores it in the fragment's fields and attaches listeners that call switchInvoice,
 * requestScan and done. It keeps its own references to the three listener views so that unbind can
 * detach them, and unbind then clears every field it set. After unbind the fragment's view fields
 * are null, and unbind may run only once.
 */
package com.ixtatia.cynenix.android.fragments.paymentprofile;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.views.AnimatedEditText;
import com.ixtatia.cynenix.android.views.CardNumberAnimatedEditText;
import com.ixtatia.cynenix.android.views.ExpireDateAnimatedEditText;

public class AddCreditCartFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a null target marks the bindings as cleared.
   */
  private AddCreditCartFragment target;

  /**
   * The views that carry listeners, kept only so unbind can remove those listeners.
   */
  private View view2131296314;

  private View view2131296311;

  private View view2131296875;

  public AddCreditCartFragment_ViewBinding(AddCreditCartFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup fails when the id is missing or the view has another type, and the quoted
    // text names the field in that error.
    target.cardNumber = Utils.findRequiredViewAsType(source, R.id.detail_credit_card, "field 'cardNumber'", CardNumberAnimatedEditText.class);
    target.expireDate = Utils.findRequiredViewAsType(source, R.id.detail_valid_until, "field 'expireDate'", ExpireDateAnimatedEditText.class);
    target.cvc = Utils.findRequiredViewAsType(source, R.id.detail_cvc, "field 'cvc'", AnimatedEditText.class);
    target.cardHolder = Utils.findRequiredViewAsType(source, R.id.detail_card_holder, "field 'cardHolder'", AnimatedEditText.class);
    target.ccImage = Utils.findRequiredViewAsType(source, R.id.add_cc_image, "field 'ccImage'", ImageView.class);
    // One lookup serves both the switch field and its listener.
    view = Utils.findRequiredView(source, R.id.add_cc_switch, "field 'invoiceSwitch' and method 'switchInvoice'");
    target.invoiceSwitch = Utils.castView(view, R.id.add_cc_switch, "field 'invoiceSwitch'", SwitchCompat.class);
    view2131296314 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The isChecked argument is dropped, because switchInvoice reads the switch's state
        // itself.
        target.switchInvoice();
      }
    });
    target.invoiceWrapper = Utils.findRequiredViewAsType(source, R.id.invoice_wrapper, "field 'invoiceWrapper'", ViewGroup.class);
    target.invoiceCompany = Utils.findRequiredViewAsType(source, R.id.invoice_company, "field 'invoiceCompany'", AnimatedEditText.class);
    target.invoiceFirstName = Utils.findRequiredViewAsType(source, R.id.invoice_firstname, "field 'invoiceFirstName'", AnimatedEditText.class);
    target.invoiceLastName = Utils.findRequiredViewAsType(source, R.id.invoice_lastname, "field 'invoiceLastName'", AnimatedEditText.class);
    target.invoiceStreet = Utils.findRequiredViewAsType(source, R.id.invoice_street, "field 'invoiceStreet'", AnimatedEditText.class);
    target.invoicePostalCode = Utils.findRequiredViewAsType(source, R.id.invoice_postalcode, "field 'invoicePostalCode'", AnimatedEditText.class);
    target.invoiceLocality = Utils.findRequiredViewAsType(source, R.id.invoice_locality, "field 'invoiceLocality'", AnimatedEditText.class);
    view = Utils.findRequiredView(source, R.id.add_cc_scan, "method 'requestScan'");
    view2131296311 = view;
    // A debouncing listener, so rapid repeated taps are filtered before they reach requestScan.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.requestScan();
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "method 'done'");
    view2131296875 = view;
    // The same debouncing sits in front of done.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.done();
      }
    });
  }

  @Override
  public void unbind() {
    AddCreditCartFragment target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are cleared so the fragment holds no views once unbound.
    target.cardNumber = null;
    target.expireDate = null;
    target.cvc = null;
    target.cardHolder = null;
    target.ccImage = null;
    target.invoiceSwitch = null;
    target.invoiceWrapper = null;
    target.invoiceCompany = null;
    target.invoiceFirstName = null;
    target.invoiceLastName = null;
    target.invoiceStreet = null;
    target.invoicePostalCode = null;
    target.invoiceLocality = null;

    ((CompoundButton) view2131296314).setOnCheckedChangeListener(null);
    view2131296314 = null;
    view2131296311.setOnClickListener(null);
    view2131296311 = null;
    view2131296875.setOnClickListener(null);
    view2131296875 = null;
  }
}
