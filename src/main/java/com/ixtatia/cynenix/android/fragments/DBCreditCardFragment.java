/*
 * Collects a credit card number, expiry date, CVC and holder name, checks them, and returns the
 * card to the hosting activity. ButterKnife binds the four fields and the done button in
 * onCreateView and releases them in onDestroyView, so the fields are only usable while the view
 * exists. Tapping done runs validate, which calls isCardSemanticValid to check the fields and then
 * builds a CreditCard. A card that passes is put on the activity's own intent as the "CREDIT_CARD"
 * extra, returned with RESULT_OK, and the activity finishes.
 */
package com.ixtatia.cynenix.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.models.v9.CreditCard;
import com.ixtatia.cynenix.android.models.v9.ExpirationDate;
import com.ixtatia.cynenix.android.views.AnimatedEditText;
import com.ixtatia.cynenix.android.views.CardNumberAnimatedEditText;
import com.ixtatia.cynenix.android.views.ExpireDateAnimatedEditText;
import com.google.common.base.Strings;

import java.util.Calendar;

public class DBCreditCardFragment extends BaseFragment {

    @BindView(R.id.detail_credit_card)
    CardNumberAnimatedEditText cardNumber;

    @BindView(R.id.detail_valid_until)
    ExpireDateAnimatedEditText expireDate;

    @BindView(R.id.detail_cvc)
    AnimatedEditText cvc;

    @BindView(R.id.detail_card_holder)
    AnimatedEditText cardHolder;

    /**
     * Set by onCreateView and cleared by onDestroyView; the generated binding throws if it is
     * unbound twice, so it is reset to null after use.
     */
    private Unbinder unbinder;

    public static DBCreditCardFragment newInstance() {
        return new DBCreditCardFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Must run on the view returned by super.onCreateView, because that view holds the ids the
        // binding looks up.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check keeps a repeated onDestroyView from unbinding twice.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    private void validate() {

        // Builds a card only when every field check passes; otherwise each bad field already shows
        // its own error.
        if (isCardSemanticValid()) {
            final CreditCard card = new CreditCard.Builder()
                    .cardNumber(cardNumber.getCardNumber())
                    .expirationDate(new ExpirationDate(expireDate.getYear(), expireDate.getMonth()))
                    .cvc(getContent(cvc))
                    .ownerName(getContent(cardHolder))
                    .build();
            // A card with an empty cardType gets the same wrong-card error on the number field as
            // a number that is too short.
            if (TextUtils.isEmpty(card.cardType)) {
                cardNumber.setError(getString(R.string.error_ksfields_creditcard_not_right_card));
            } else {
                Activity activity = getActivity();
                // The result data is the intent that started the activity, with the card added as
                // the "CREDIT_CARD" extra.
                Intent intent = getActivity().getIntent();
                intent.putExtra("CREDIT_CARD", card);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }

    @OnClick(R.id.done)
    public void done() {
        validate();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_deutsche_bahn_credit_card;
    }

    private String getContent(AnimatedEditText editText) {
        // Returns "" when the view or its inner edit text is missing, so length checks see 0 and
        // fail.
        if (editText == null) return "";
        if (editText.getEditText() == null) return "";
        return editText.getEditText().getText().toString();
    }

    private boolean isCardSemanticValid() {
        final Calendar calendar = Calendar.getInstance();
        // Every check runs even after one fails, so all invalid fields show errors at the same
        // time.
        boolean valid = true;

        // Fewer than 15 digits is rejected; for example, a 14-digit number fails and a 16-digit
        // one passes.
        if (cardNumber.getCardNumber().length() < 15) {
            valid = false;
            cardNumber.setError(getString(R.string.error_ksfields_creditcard_not_right_card));
        }

        // A card stays valid until the end of its expiry month.
        if (expireDate.getYear() < calendar.get(Calendar.YEAR)
                || (expireDate.getYear() == calendar.get(Calendar.YEAR)
                && expireDate.getMonth() < calendar.get(Calendar.MONTH) + 1)) {
            // Calendar.MONTH counts from zero, hence the +1. For example, in March (MONTH 2
            // becomes 3), an expiry of 3 in the current year passes and 2 fails.
            valid = false;
            expireDate.setError(getString(R.string.error_ksfields_creditcard_invalid_date));
        }

        // A missing or empty CVC field counts as length 0 and fails here.
        if (getContent(cvc).length() < 3) {
            valid = false;
            cvc.setError(getString(R.string.error_ksfields_creditcard_invalid_cvc));
        }

        // Unlike the CVC check, a missing holder view or edit text skips this check instead of
        // failing it.
        if (cardHolder != null && cardHolder.getEditText() != null && Strings.isNullOrEmpty(cardHolder.getEditText().getText().toString())) {
            valid = false;
            cardHolder.setError(getString(R.string.error_ksfields_paymentmethod_missing_owner));
        }

        return valid;
    }
}
