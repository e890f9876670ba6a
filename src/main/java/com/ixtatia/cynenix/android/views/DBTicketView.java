/*
 * A selectable ticket offer row showing the offer type and its price formatted in euros, the
 * currency of Locale.GERMANY. Tapping the row clears the checkbox of every sibling in the parent,
 * checks its own and reports the offer to the listener. Tapping the info icon opens an info screen
 * with the offer's type and legal text.
 */
package com.ixtatia.cynenix.android.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.InfoActivity;
import com.ixtatia.cynenix.android.models.booking.dbahn.model.Offer;
import com.ixtatia.cynenix.android.utils.StringUtils;

import java.util.Currency;
import java.util.Locale;

public class DBTicketView extends RelativeLayout implements View.OnClickListener {

    private final TicketOfferListener listener;
    private final Offer ticketOffer;

    public interface TicketOfferListener {
        void onTicketOfferSelected(Offer ticketOffer);
    }

    public DBTicketView(Context context, Offer offer, TicketOfferListener listener) {
        super(context);
        this.listener = listener;
        this.ticketOffer = offer;
        init(context, offer);
    }

    private void init(Context context, Offer offer) {
        inflate(context, R.layout.ui_ticket_selection_item, this);
        setOnClickListener(this);
        ((TextView) findViewById(R.id.txtDescription)).setText(offer.type);
        ((TextView) findViewById(R.id.txtPrice)).setText(StringUtils.formatCurrency(Float.valueOf(offer.price), Currency.getInstance(Locale.GERMANY)));
        findViewById(R.id.imgInfo).setOnClickListener(view -> {
            getContext().startActivity(InfoActivity.createIntent(context, offer.type, offer.legalText));
        });
    }


    public void check() {
        // Clearing all siblings first, this row included, leaves exactly this row checked
        // afterwards.
        uncheckAll();
        ((CheckBox) findViewById(R.id.checkbox)).setChecked(true);
        // The listener is optional and may be null.
        if (listener != null) listener.onTicketOfferSelected(ticketOffer);
    }

    @Override
    public void onClick(View view) {
        check();
    }

    private void uncheckAll() {
        // Requires a parent ViewGroup whose every child is a DBTicketView; any other child causes
        // a ClassCastException, and a view without a parent causes a NullPointerException.
        ViewGroup parent = (ViewGroup) getParent();

        for (int i = 0; i < parent.getChildCount(); ++i) {
            final View currentView = parent.getChildAt(i);
            ((CheckBox) (((DBTicketView) currentView).findViewById(R.id.checkbox))).setChecked(false);
        }
    }
}
