/*
 * Connects TicketCheckoutFragment's fields to the views of its inflated layout and routes taps on
 * the buy button to onTicketBuy. The constructor fills each field from the source view. unbind
 * clears every field and removes the click listener, so it must follow the constructor and run
 * only once.
 */
package com.ixtatia.cynenix.android.fragments.tickets;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.views.PaymentProfileView;

public class TicketCheckoutFragment_ViewBinding implements Unbinder {
  private TicketCheckoutFragment target;

  /**
   * Keeps the buy button so unbind can still detach its click listener after the fragment fields
   * are cleared.
   */
  private View view2131297342;

  public TicketCheckoutFragment_ViewBinding(final TicketCheckoutFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException naming the field when its id is missing, so the
    // layout must contain every bound id.
    target.ticketsCheckoutTitle = Utils.findRequiredViewAsType(source, R.id.tickets_checkout_title, "field 'ticketsCheckoutTitle'", TextView.class);
    target.ticketsContainer = Utils.findRequiredViewAsType(source, R.id.tickets_container, "field 'ticketsContainer'", LinearLayout.class);
    target.priceContainer = Utils.findRequiredViewAsType(source, R.id.price_container, "field 'priceContainer'", LinearLayout.class);
    target.finalPriceLabel = Utils.findRequiredViewAsType(source, R.id.final_price_label, "field 'finalPriceLabel'", TextView.class);
    target.totalPrice = Utils.findRequiredViewAsType(source, R.id.final_price, "field 'totalPrice'", TextView.class);
    target.textViewLegal = Utils.findRequiredViewAsType(source, R.id.textViewLegal, "field 'textViewLegal'", TextView.class);
    target.paymentSpinner = Utils.findRequiredViewAsType(source, R.id.paymentProfile, "field 'paymentSpinner'", PaymentProfileView.class);
    // A single lookup serves both the button field and its click handler.
    view = Utils.findRequiredView(source, R.id.tickets_buy, "field 'ticketsBuy' and method 'onTicketBuy'");
    target.ticketsBuy = Utils.castView(view, R.id.tickets_buy, "field 'ticketsBuy'", Button.class);
    view2131297342 = view;
    // A debouncing listener ignores taps that arrive while an earlier tap is still pending, so
    // rapid taps do not each call onTicketBuy.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTicketBuy();
      }
    });
  }

  @Override
  public void unbind() {
    TicketCheckoutFragment target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ticketsCheckoutTitle = null;
    target.ticketsContainer = null;
    target.priceContainer = null;
    target.finalPriceLabel = null;
    target.totalPrice = null;
    target.textViewLegal = null;
    target.paymentSpinner = null;
    target.ticketsBuy = null;

    view2131297342.setOnClickListener(null);
    view2131297342 = null;
  }
}
