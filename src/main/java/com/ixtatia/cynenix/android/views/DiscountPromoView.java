/*
 * Promotion banner showing the whole-number amount with its currency symbol, a days-left line with
 * the count highlighted, and either sign-up and close buttons or linked terms, depending on
 * subscription. init finds the child views once, so the listener setters work right after
 * construction. getPromotion returns whatever setDiscountPromotion last stored.
 */
package com.ixtatia.cynenix.android.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.models.v1.DiscountBalancePromotion;
import com.ixtatia.cynenix.android.utils.StringUtils;

import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;

public class DiscountPromoView extends RelativeLayout {
    private TextView textPrice;
    private TextView textTimeLeft;
    private TextView textTerms;
    private Button buttonSignup;
    private View buttonClose;
    private DiscountBalancePromotion promotion;

    public DiscountPromoView(Context context) {
        super(context);
        init(context);
    }

    public DiscountPromoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DiscountPromoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Both instants are cut to whole days since the epoch, so days are counted on UTC day
     * boundaries: 23:00 UTC today against 01:00 UTC tomorrow gives 1, the same UTC day gives 0,
     * and a past expiry gives a negative number.
     */
    public static int daysLeft(Calendar expiry) {
        long todayEpoch = Calendar.getInstance().getTimeInMillis() / DateUtils.DAY_IN_MILLIS;
        long eventEpoch = expiry.getTimeInMillis() / DateUtils.DAY_IN_MILLIS;
        return (int) (eventEpoch - todayEpoch);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.ui_discountpromo, this, true);
        textPrice = (TextView) view.findViewById(R.id.textPrice);
        textTimeLeft = (TextView) view.findViewById(R.id.textTimeLeft);
        textTerms = (TextView) view.findViewById(R.id.textTerms);
        buttonSignup = (Button) view.findViewById(R.id.buttonSignUp);
        buttonClose= view.findViewById(R.id.imageClose);
    }

    public void setDiscountPromotion(final DiscountBalancePromotion promotion, boolean isSubscribed) {
        this.promotion = promotion;
        final Locale defaultLocale = Locale.getDefault();
        // Math.floor drops any fraction, so an amount of 9.99 shows as 9 followed by the symbol.
        textPrice.setText(String.format(defaultLocale, "%.0f%s", Math.floor(promotion.amount),
                Currency.getInstance(promotion.currency).getSymbol()));

        int daysLeft = daysLeft(promotion.validUntil);
        // Padding the count with spaces, for example 3 as " 3 ", makes the highlight extend a
        // little past the digits.
        String substituteString = String.format(Locale.getDefault(), " %d ", daysLeft);
        String foreground;
        if (daysLeft > 0) {
            // The plural form is picked by the day count; zero or negative days use the expired
            // label instead.
            foreground = getContext().getResources().getQuantityString(R.plurals.promotion_time_left, daysLeft);
        } else {
            foreground = getContext().getString(R.string.label_offer_expired);
        }
        // The first '%' marks where the substituted text starts: for a template "Ends in%s days",
        // '%' is at 7 and the highlight covers 7 to 10, the range of " 3 ".
        final int substituteStart = foreground.indexOf('%');
        final String fullText = String.format(Locale.getDefault(), foreground, substituteString);
        SpannableString timeString = new SpannableString(fullText);
        //apply highlighting to small part of string
        if(substituteStart>0) {
            final int substituteEnd = substituteStart + substituteString.length();
            timeString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.white)), substituteStart, substituteEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            timeString.setSpan(new BackgroundColorSpan(ContextCompat.getColor(getContext(), R.color.database)), substituteStart, substituteEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            timeString.setSpan(new StyleSpan(Typeface.BOLD), substituteStart, substituteEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textTimeLeft.setText(timeString, TextView.BufferType.SPANNABLE);
        // Subscribed users see the terms linked to termsUrl instead of the sign-up and close
        // buttons.
        if (isSubscribed) {
            buttonSignup.setVisibility(GONE);
            buttonClose.setVisibility(GONE);
            StringUtils.linkifyAll(textTerms, promotion.termsUrl);
            textTerms.setVisibility(VISIBLE);
        } else {
            buttonSignup.setVisibility(VISIBLE);
            buttonClose.setVisibility(VISIBLE);
            textTerms.setVisibility(GONE);
        }
    }

    public void setOnButtonClickListener(OnClickListener listener) {
        buttonSignup.setOnClickListener(listener);
    }

    public void setOnCloseListener(OnClickListener listener) {
        buttonClose.setOnClickListener(listener);
    }

    public DiscountBalancePromotion getPromotion() {
        // Null until setDiscountPromotion has been called.
        return promotion;
    }
}
