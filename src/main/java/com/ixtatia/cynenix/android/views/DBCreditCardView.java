/*
 * Reuses the ticket selection row as a fixed credit-card row with price and info icon hidden and a
 * checkbox the user cannot toggle.
 */
package com.ixtatia.cynenix.android.views;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;

public class DBCreditCardView extends RelativeLayout {

    public DBCreditCardView(Context context) {
        super(context);
        inflate(context, R.layout.ui_ticket_selection_item, this);
        ((TextView) findViewById(R.id.txtDescription)).setText(getResources().getString(R.string.activity_book_ticket_text_credit_card_on_file));
        findViewById(R.id.txtPrice).setVisibility(View.GONE);
        findViewById(R.id.imgInfo).setVisibility(View.GONE);
        // With the checkbox not clickable, its state changes only through check.
        findViewById(R.id.checkbox).setClickable(false);
    }

    /**
     * Replaces the description and checks the box; nothing here ever unchecks it.
     */
    public void check(String description) {
        ((TextView) findViewById(R.id.txtDescription)).setText(description);
        ((CheckBox) findViewById(R.id.checkbox)).setChecked(true);
    }
}
