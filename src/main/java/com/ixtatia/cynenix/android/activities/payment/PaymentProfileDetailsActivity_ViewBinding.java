/*
 * Connects PaymentProfileDetailsActivity's fields to the views of its layout and wires three
 * listeners: the import button calls importData, the no button calls cancelImport, and any checked
 * change of the invoice switch calls switchInvoice. The constructor looks up each view by id and
 * fails if one is missing or of the wrong type. unbind reverses all of it, clearing the fields and
 * detaching the listeners, and may be called only once.
 */
package com.ixtatia.cynenix.android.activities.payment;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtatia.cynenix.android.R;

public final class PaymentProfileDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the binding as cleared.
   */
  private PaymentProfileDetailsActivity target;

  /**
   * The three listener views are kept so that unbind can detach their listeners after the target's
   * fields are nulled.
   */
  private View importButtonView;

  private View noButtonView;

  private View invoiceSwitchView;

  public PaymentProfileDetailsActivity_ViewBinding(final PaymentProfileDetailsActivity target, View source) {
    this.target = target;

    View view;
    target.image = Utils.findRequiredViewAsType(source, R.id.payment_detail_image, "field 'image'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.payment_detail_name, "field 'name'", TextView.class);
    target.valid = Utils.findRequiredViewAsType(source, R.id.payment_detail_valid, "field 'valid'", TextView.class);
    target.bottomLayer = Utils.findRequiredViewAsType(source, R.id.payment_detail_bottom_container, "field 'bottomLayer'", ViewGroup.class);
    target.txtSuccess = Utils.findRequiredViewAsType(source, R.id.payment_detail_success, "field 'txtSuccess'", ViewGroup.class);
    target.importLayer = Utils.findRequiredViewAsType(source, R.id.payment_detail_importview, "field 'importLayer'", ViewGroup.class);
    // This id provides both a field and a click method, so the view is looked up once and then
    // cast.
    view = Utils.findRequiredView(source, R.id.payment_detail_import, "field 'importButton' and method 'importData'");
    target.importButton = Utils.castView(view, R.id.payment_detail_import, "field 'importButton'", Button.class);
    importButtonView = view;
    // The debouncing listener keeps a rapid double tap from calling importData twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.importData();
      }
    });
    view = Utils.findRequiredView(source, R.id.payment_detail_no, "field 'noButton' and method 'cancelImport'");
    target.noButton = Utils.castView(view, R.id.payment_detail_no, "field 'noButton'", TextView.class);
    noButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.cancelImport();
      }
    });
    view = Utils.findRequiredView(source, R.id.payment_detail_switch, "field 'invoiceSwitch' and method 'switchInvoice'");
    target.invoiceSwitch = Utils.castView(view, R.id.payment_detail_switch, "field 'invoiceSwitch'", SwitchCompat.class);
    invoiceSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.switchInvoice();
      }
    });
    target.invoiceWrapper = Utils.findRequiredViewAsType(source, R.id.invoice_container, "field 'invoiceWrapper'", ViewGroup.class);
    target.invoiceProgress = Utils.findRequiredViewAsType(source, R.id.invoice_loading, "field 'invoiceProgress'", ProgressBar.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.addressmanager_progress, "field 'progress'", ProgressBar.class);
    target.rootView = Utils.findRequiredView(source, R.id.details_rootview, "field 'rootView'");
  }

  @Override
  public void unbind() {
    PaymentProfileDetailsActivity target = this.target;
    // A second unbind call throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.name = null;
    target.valid = null;
    target.bottomLayer = null;
    target.txtSuccess = null;
    target.importLayer = null;
    target.importButton = null;
    target.noButton = null;
    target.invoiceSwitch = null;
    target.invoiceWrapper = null;
    target.invoiceProgress = null;
    target.progress = null;
    target.rootView = null;

    // The listeners are removed so the views no longer reference the activity once it is unbound.
    importButtonView.setOnClickListener(null);
    importButtonView = null;
    noButtonView.setOnClickListener(null);
    noButtonView = null;
    ((CompoundButton) invoiceSwitchView).setOnCheckedChangeListener(null);
    invoiceSwitchView = null;
  }
}
