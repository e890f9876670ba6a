/*
 * Binds TicketPurchaseLoadingDialogFragment's nine annotated view fields to the inflated layout
 * and clears them again in unbind. Each lookup fails with a message naming the field if the id is
 * missing from source or the view has the wrong type. No click listeners are registered, so unbind
 * only has to release the target and set the fields to null.
 */
package com.ixtatia.cynenix.android.fragments.dialogs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtatia.cynenix.android.R;

public class TicketPurchaseLoadingDialogFragment_ViewBinding implements Unbinder {
  private TicketPurchaseLoadingDialogFragment target;

  public TicketPurchaseLoadingDialogFragment_ViewBinding(
      TicketPurchaseLoadingDialogFragment target, View source) {
    // The target is kept so unbind can null its fields, and it also marks whether the bindings are
    // still live.
    this.target = target;

    // findRequiredViewAsType both finds the view and checks its class against the declared type.
    target.ticketPurchase = Utils.findRequiredViewAsType(source, R.id.ticket_purchase, "field 'ticketPurchase'", RelativeLayout.class);
    target.imgTicketArt = Utils.findRequiredViewAsType(source, R.id.img_ticket_art, "field 'imgTicketArt'", ImageView.class);
    target.ticketDownload = Utils.findRequiredViewAsType(source, R.id.ticket_download, "field 'ticketDownload'", RelativeLayout.class);
    target.checkTicketDownload = Utils.findRequiredViewAsType(source, R.id.check_ticket_download, "field 'checkTicketDownload'", CheckBox.class);
    target.checkTicketPurchase = Utils.findRequiredViewAsType(source, R.id.check_ticket_purchase, "field 'checkTicketPurchase'", CheckBox.class);
    target.tvTicketPurchase = Utils.findRequiredViewAsType(source, R.id.tv_ticket_purchase, "field 'tvTicketPurchase'", TextView.class);
    target.tvTicketDownload = Utils.findRequiredViewAsType(source, R.id.tv_ticket_download, "field 'tvTicketDownload'", TextView.class);
    target.progressTicketPurchase = Utils.findRequiredViewAsType(source, R.id.progress_ticket_purchase, "field 'progressTicketPurchase'", ProgressBar.class);
    target.progressTicketDownload = Utils.findRequiredViewAsType(source, R.id.progress_ticket_download, "field 'progressTicketDownload'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    TicketPurchaseLoadingDialogFragment target = this.target;
    // A second unbind throws, because the first one has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null drops the fragment's references to the old views.
    target.ticketPurchase = null;
    target.imgTicketArt = null;
    target.ticketDownload = null;
    target.checkTicketDownload = null;
    target.checkTicketPurchase = null;
    target.tvTicketPurchase = null;
    target.tvTicketDownload = null;
    target.progressTicketPurchase = null;
    target.progressTicketDownload = null;
  }
}
