/*
 * Collects credit card details and an optional German invoice address, then hands them to the
 * hosting activity through PaymentProfileController. The card fields can be typed or filled by a
 * camera scan. The scan button first secures the camera permission, then launches card.io, and
 * onActivityResult writes the result back into the fields. Typing a number updates a brand icon as
 * the user goes. On the next button, validate runs the card checks and then the invoice checks,
 * and nothing reaches the controller until every check passes; the invoiceVisible flag, set by the
 * switch, decides whether the address is checked and sent.
 */
package com.ixtatia.cynenix.android.fragments.paymentprofile;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.fragments.BaseFragment;
import com.ixtatia.cynenix.android.models.v9.Address;
import com.ixtatia.cynenix.android.models.v9.CreditCard;
import com.ixtatia.cynenix.android.models.v9.ExpirationDate;
import com.ixtatia.cynenix.android.utils.UIUtils;
import com.ixtatia.cynenix.android.views.AnimatedEditText;
import com.ixtatia.cynenix.android.views.CardNumberAnimatedEditText;
import com.ixtatia.cynenix.android.views.ExpireDateAnimatedEditText;
import com.google.common.base.Strings;

import io.card.payment.CardIOActivity;

import java.util.Calendar;

public class AddCreditCartFragment extends BaseFragment {

    @BindView(R.id.detail_credit_card)
    CardNumberAnimatedEditText cardNumber;
    @BindView(R.id.detail_valid_until)
    ExpireDateAnimatedEditText expireDate;
    @BindView(R.id.detail_cvc)
    AnimatedEditText cvc;
    @BindView(R.id.detail_card_holder)
    AnimatedEditText cardHolder;
    @BindView(R.id.add_cc_image)
    ImageView ccImage;
    @BindView(R.id.add_cc_switch)
    SwitchCompat invoiceSwitch;
    @BindView(R.id.invoice_wrapper)
    ViewGroup invoiceWrapper;
    @BindView(R.id.invoice_company)
    AnimatedEditText invoiceCompany;
    @BindView(R.id.invoice_firstname)
    AnimatedEditText invoiceFirstName;
    @BindView(R.id.invoice_lastname)
    AnimatedEditText invoiceLastName;
    @BindView(R.id.invoice_street)
    AnimatedEditText invoiceStreet;
    @BindView(R.id.invoice_postalcode)
    AnimatedEditText invoicePostalCode;
    @BindView(R.id.invoice_locality)
    AnimatedEditText invoiceLocality;
    /**
     * Mirrors the switch state; validate and checkInvoiceAddress read it to decide whether the
     * address block is checked and sent.
     */
    private boolean invoiceVisible = false;
    /**
     * The host activity itself, cast in onAttach; it receives the built card and then the address.
     */
    private PaymentProfileController controller;

    public static AddCreditCartFragment newInstance() {
        return new AddCreditCartFragment();
    }

    @Override
    public void onAttach(Context context) {
        // The host must implement PaymentProfileController, or this cast throws ClassCastException
        // when the fragment attaches.
        controller = (PaymentProfileController) context;
        super.onAttach(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Binding must come before defineNextBehavior, which reads the bound fields.
        ButterKnife.bind(this, v);
        defineNextBehavior();
        return v;
    }

    private void defineNextBehavior() {
        // Each call pairs a field with the one that should follow it on the keyboard's next
        // action.
        UIUtils.overrideImeNextBehavior(cardNumber, expireDate);
        UIUtils.overrideImeNextBehavior(expireDate, cvc);
        UIUtils.overrideImeNextBehavior(invoicePostalCode, invoiceLocality);
    }

    private String getContent(AnimatedEditText editText) {
        // The text is trimmed, so a field holding only spaces reads as empty and fails the
        // emptiness checks.
        return editText.getEditText().getText().toString().trim();
    }

    @OnCheckedChanged(R.id.add_cc_switch)
    public void switchInvoice() {
        // Reads the switch itself rather than taking a flag, so the binding's listener can call it
        // without arguments.
        toggleInvoice(invoiceSwitch.isChecked());
    }

    private void toggleInvoice(boolean checked) {
        if (checked) {
            invoiceVisible = true;
            invoiceWrapper.setVisibility(View.VISIBLE);
        } else {
            invoiceVisible = false;
            // GONE rather than INVISIBLE, so the hidden address block takes no layout space.
            invoiceWrapper.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_credit_card;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.add_credit_card_title);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Every change to the number runs brand detection again to update the icon.
        cardNumber.setOnTextChangedListener(this::showEnteredCreditCard);
    }

    private void requestCameraPermission() {
        // There are three paths: if the permission is already granted, the scan starts at once;
        // after an earlier denial, a snackbar's action asks again; otherwise the permission is
        // requested directly. Either request answers in onRequestPermissionsResult with request
        // code 0.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            scan();
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            Snackbar.make(getView(), R.string.PaymentProfile_Permission_Camera_Required, Snackbar.LENGTH_LONG)
                    .setAction(R.string.generic_yes, view -> {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
                    }).show();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    @OnClick(R.id.add_cc_scan)
    public void requestScan() {
        requestCameraPermission();
    }

    @OnClick(R.id.next)
    public void done() {
        validate();
    }

    private void scan() {
        // Request code 100 ties this launch to the check in onActivityResult.
        Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);
        // customize these values to suit your needs.
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
        scanIntent.putExtra("io.card.payment.scanInstructions", true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
        startActivityForResult(scanIntent, 100);
    }

    private void validate() {
        // The && short-circuits, so when the card checks fail the invoice checks do not run and
        // invoice errors appear only once the card is valid.
        if (isCardSemanticValid() && checkInvoiceAddress()) {
            CreditCard.Builder builder = new CreditCard.Builder()
                    .cardNumber(cardNumber.getCardNumber())
                    .expirationDate(new ExpirationDate(expireDate.getYear(), expireDate.getMonth()))
                    .cvc(getContent(cvc))
                    .ownerName(getContent(cardHolder));

            // The card is handed over first; the address follows only when the invoice block is
            // visible, so a hidden block sends no address at all.
            controller.validate(builder.build());
            if (invoiceVisible) {
                // Country is fixed to DE. Type is BUSINESS when any non-blank company was entered
                // and PRIVATE otherwise, since the company text is trimmed before the emptiness
                // test.
                Address address = new Address.Builder()
                        .countryCode("DE")
                        .company(getContent(invoiceCompany))
                        .firstName(getContent(invoiceFirstName))
                        .lastName(getContent(invoiceLastName))
                        .street(getContent(invoiceStreet))
                        .postalCode(getContent(invoicePostalCode))
                        .locality(getContent(invoiceLocality))
                        .type(TextUtils.isEmpty(getContent(invoiceCompany)) ? Address.Type.PRIVATE : Address.Type.BUSINESS)
                        .build();
                controller.setInvoiceAddress(address);
            }
        }

    }

    private boolean checkInvoiceAddress() {
        boolean valid = true;
        // A hidden address block counts as valid, so validate proceeds on the card checks alone.
        if (!invoiceVisible) {
            return true;
        }
        // Every check runs even after a failure, so all bad fields show their errors in one pass.
        if (Strings.isNullOrEmpty(getContent(invoiceFirstName))) {
            invoiceFirstName.setError(getString(R.string.generic_value_invalid));
            valid = false;
        }
        if (Strings.isNullOrEmpty(getContent(invoiceLastName))) {
            invoiceLastName.setError(getString(R.string.generic_value_invalid));
            valid = false;
        }
        if (Strings.isNullOrEmpty(getContent(invoiceStreet))) {
            invoiceStreet.setError(getString(R.string.generic_value_invalid));
            valid = false;
        }
        if (Strings.isNullOrEmpty(getContent(invoiceLocality))) {
            invoiceLocality.setError(getString(R.string.generic_value_invalid));
            valid = false;
        }
        if (Strings.isNullOrEmpty(getContent(invoicePostalCode))) {
            invoicePostalCode.setError(getString(R.string.generic_value_invalid));
            valid = false;
        }
        // An empty code fails both this check and the one before it, so the zip-code message
        // replaces the generic one. Length counts the trimmed text: "1234" fails and "12345"
        // passes.
        if (getContent(invoicePostalCode).length() < 5) {
            invoicePostalCode.setError(getString(R.string.error_zip_code_invalid));
            valid = false;
        }
        return valid;
    }

    private void showEnteredCreditCard(String cardNumber) {
        // The detected type is upper-cased before it is compared with the three brands that have
        // icons.
        String type = CreditCard.detectCardType(cardNumber).toUpperCase();
        if ("MASTERCARD".equals(type)) {
            ccImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.mastercard));
            ccImage.setVisibility(View.VISIBLE);
        } else if ("VISA".equals(type)) {
            ccImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.visa));
            ccImage.setVisibility(View.VISIBLE);
        } else if ("AMEX".equals(type)) {
            ccImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.amex));
            ccImage.setVisibility(View.VISIBLE);
        } else if (cardNumber.length() == 16) {
            ccImage.setVisibility(View.INVISIBLE);
            this.cardNumber.setError(getString(R.string.wrong_creditcard));
        }
    }

    private boolean isCardSemanticValid() {
        boolean valid = true;
        Calendar calInfo = Calendar.getInstance();
        // A number of 15 or more characters passes and 14 fails; no brand check is made here.
        if (cardNumber.getCardNumber().length() < 15) {
            cardNumber.setError(getString(R.string.wrong_creditcard));
            valid = false;
        }
        // Only the year is compared with the current year; an expiry year one below it fails.
        if (expireDate.getYear() < calInfo.get(Calendar.YEAR)) {
            expireDate.setError(getString(R.string.expiry_date_invalid));
            valid = false;
        }
        // Any trimmed CVC of 3 or more characters passes.
        if (getContent(cvc).length() < 3) {
            cvc.setError(getString(R.string.wrong_cvc));
            valid = false;
        }
        // Trimmed here, like the other fields.
        if (Strings.isNullOrEmpty(getContent(cardHolder))) {
            cardHolder.setError(getString(R.string.wrong_cardholder));
            valid = false;
        }
        return valid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the scan launched with code 100 is handled. The settings screen started with code
        // 0, and results without the scan extra, are ignored.
        if ((requestCode == 100) && (data != null) && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            io.card.payment.CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
            cardNumber.setCardNumber(scanResult.getFormattedCardNumber());
            if (scanResult.isExpiryValid()) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // The day is set to 1 so that a current day such as the 31st cannot roll a shorter
                // month into the next one. card.io's month counts from 1 while Calendar's counts
                // from 0, so expiry month 3 is set as 2, which is March.
                calendar.set(Calendar.MONTH, scanResult.expiryMonth - 1);
                calendar.set(Calendar.YEAR, scanResult.expiryYear);
                expireDate.setDate(calendar.getTime());
            }
            // The CVV is copied only when the scan delivered one.
            if (scanResult.cvv != null) {
                cvc.setText(scanResult.cvv);
            }

            // Focus moves to the holder name, which the scan does not fill.
            cardHolder.requestFocus();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            // A denial with the rationale flag false means the system will no longer prompt, so
            // the app settings screen is the only route left. A denial with the flag true does
            // nothing here, and the next scan tap shows the snackbar again.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scan();
            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                Snackbar.make(getView(), R.string.PaymentProfile_Permission_Settings, Snackbar.LENGTH_LONG)
                        .setAction(R.string.PaymentProfile_Permission_Open_Settings, view -> {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // Opens the details screen for this hard-coded package name; request
                            // code 0 is not handled in onActivityResult.
                            intent.setData(Uri.parse("package:com.ixtatia.cynenix.android"));
                            startActivityForResult(intent, 0);
                        }).show();
            }
        } else {
            // Other request codes go to the base implementation.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
