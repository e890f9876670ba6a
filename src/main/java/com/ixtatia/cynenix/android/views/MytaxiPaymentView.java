/*
 * Shows the fare of a taxi booking while it is in the paying state, lets the user pick a tip from
 * the embedded tip layout and reports confirm or reject. update stores the booking's price and
 * sets visibility, onTipSelected stores the tip fraction and redraws the total, and the confirm
 * button computes the final amount from both. update has to run before a tip is chosen or confirm
 * is pressed, because both read the stored price.
 */
package com.ixtatia.cynenix.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.models.booking.BookingMyTaxi;
import com.ixtatia.cynenix.android.models.booking.BookingMyTaxiRequest;
import com.ixtatia.cynenix.android.utils.StringUtils;
import com.ixtatia.cynenix.android.views.mytaxi.Updateable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;

/**
 * Payment overview for Mytaxi
 */
public class MytaxiPaymentView extends RelativeLayout implements MytaxiTipLayout.OnTipSelectedListener, Updateable<BookingMyTaxi> {
    private TextView txtPrice;
    private BookingMyTaxi.Price price;
    /**
     * Tip as a fraction, such as 0.1 for ten percent; it stays at zero until a tip is picked.
     */
    private float percent = 0.0f;
    private MyTaxiPaymentListener listener;

    public MytaxiPaymentView(Context context) {
        super(context);
        init(context);
    }

    public MytaxiPaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MytaxiPaymentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public MytaxiPaymentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        inflate(context, 2131493180, this);

        txtPrice = (TextView) findViewById(R.id.txtPrice);

        MytaxiTipLayout tipLayout = (MytaxiTipLayout) findViewById(R.id.containerTips);
        tipLayout.setListener(this);

        // Confirm sends the gross value times one plus the tip fraction, built from decimal
        // strings and rounded half-up to the currency's usual number of decimals, so 20 with 0.1
        // gives 22.00; the second argument is the tip amount, here 2.0.
        findViewById(R.id.btnConfirm).setOnClickListener(v -> listener.onConfirm(new BigDecimal(Float.toString(price.grossValue)).multiply(BigDecimal.ONE.add(new BigDecimal(Float.toString(percent)))).setScale(Currency.getInstance(price.currency).getDefaultFractionDigits(), RoundingMode.HALF_UP), price.grossValue * percent));

        findViewById(R.id.btnReject).setOnClickListener(v -> listener.onReject());
    }

    public void setListener(MyTaxiPaymentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTipSelected(float percent) {
        this.percent = percent;
        showPrice(price, percent);
    }

    private void showPrice(BookingMyTaxi.Price price, float percent) {
        // The total is the gross value plus the gross value times the tip fraction, so 20 with 0.1
        // shows 22, formatted in the booking's currency.
        String total = StringUtils.formatCurrency(new BigDecimal(price.grossValue.floatValue() + (price.grossValue.floatValue() * percent)), Currency.getInstance(price.currency));
        txtPrice.setText(total);
    }

    @Override
    public void update(BookingMyTaxi booking) {
        this.price = booking.price;

        // Only the paying state shows the view and every other state hides it, but the price is
        // stored in both cases.
        if (BookingMyTaxiRequest.BookingMyTaxiState.PAYING.equals(booking.state)) {
            showPrice(price, percent);
            setVisibility(VISIBLE);
        }
        else {
            setVisibility(GONE);
        }
    }

    public interface MyTaxiPaymentListener {
        void onConfirm(BigDecimal newAmount, float percent);
        void onReject();
    }
}
