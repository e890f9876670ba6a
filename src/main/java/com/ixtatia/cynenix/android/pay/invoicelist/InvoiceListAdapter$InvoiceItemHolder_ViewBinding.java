/*
 * Connects an invoice row holder's image, title, subtitle and price fields to the views found
 * under the row's root view, and clears them again on unbind.
 */
package com.ixtatia.cynenix.android.pay.invoicelist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtatia.cynenix.android.R;

public class InvoiceListAdapter$InvoiceItemHolder_ViewBinding implements Unbinder {
  private InvoiceListAdapter.InvoiceItemHolder target;

  public InvoiceListAdapter$InvoiceItemHolder_ViewBinding(InvoiceListAdapter.InvoiceItemHolder target,
      View source) {
    this.target = target;

    // Lookups throw, naming the field, when an id is absent under the row or its view has another
    // type.
    target.image = Utils.findRequiredViewAsType(source, R.id.invoice_item_image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.invoice_item_title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.invoice_item_subtitle, "field 'subtitle'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.invoice_item_price, "field 'price'", TextView.class);
  }

  @Override
  public void unbind() {
    InvoiceListAdapter.InvoiceItemHolder target = this.target;
    // Unbinding twice throws, since the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
    target.subtitle = null;
    target.price = null;
  }
}
