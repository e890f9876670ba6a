/*
 * Connects TicketSelectionFragment's list, loading view, select container and button to the views
 * of its layout, and clears them in unbind. No click listener is set here, because the fragment
 * wires its button itself in onViewCreated.
 */
package com.ixtatia.cynenix.android.fragments.tickets;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtatia.cynenix.android.R;

public class TicketSelectionFragment_ViewBinding implements Unbinder {
  private TicketSelectionFragment target;

  public TicketSelectionFragment_ViewBinding(TicketSelectionFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException when its id is missing from the layout.
    target.ticketsList = Utils.findRequiredViewAsType(source, R.id.tickets_list, "field 'ticketsList'", RecyclerView.class);
    target.loadingView = Utils.findRequiredView(source, R.id.tickets_loading, "field 'loadingView'");
    target.ticketsBuyContainer = Utils.findRequiredView(source, R.id.tickets_select_container, "field 'ticketsBuyContainer'");
    target.btnTicketSelect = Utils.findRequiredViewAsType(source, R.id.tickets_select, "field 'btnTicketSelect'", Button.class);
  }

  @Override
  public void unbind() {
    TicketSelectionFragment target = this.target;
    // Only one unbind is allowed, because the target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ticketsList = null;
    target.loadingView = null;
    target.ticketsBuyContainer = null;
    target.btnTicketSelect = null;
  }
}
