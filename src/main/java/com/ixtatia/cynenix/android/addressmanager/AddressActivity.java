/*
 * Shows a form for a postal address, either empty for a new entry or prefilled from an Address
 * passed in the launching Intent, and hands the saved address back to the caller. onCreate reads
 * the extras and sets edit mode. submit validates the fields, builds a new Address and sends it to
 * the pay service's update or add call on an io thread. The main-thread callback then either
 * finishes with RESULT_OK or restores the button and shows a toast. The address field holds the
 * entry being edited and position holds its list index, and both are read back when the result is
 * built.
 */
package com.ixtatia.cynenix.android.addressmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.ActionBarBaseActivity;
import com.ixtatia.cynenix.android.models.v9.Address;
import com.ixtatia.cynenix.android.utils.UIUtils;
import com.ixtatia.cynenix.android.views.AnimatedEditText;
import com.google.common.base.Strings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AddressActivity extends ActionBarBaseActivity {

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

    @BindView(R.id.address_submit)
    Button submitButton;

    @BindView(R.id.address_progress)
    ProgressBar progress;

    private boolean editMode;
    private Address address;
    /**
     * Stays -1 when the activity is started without extras, and setResult then leaves the position
     * out; if extras exist but lack the key, Bundle.getInt yields 0.
     */
    private int position = -1;

    /**
     * Used for editing: the address travels as a Serializable extra that onCreate reads back with
     * getSerializable, and position comes back unchanged as extra_position.
     */
    public static Intent createIntent(Context context, Address address, int position) {
        Intent intent = createIntent(context);
        intent.putExtra("address", address);
        intent.putExtra("position", position);
        return intent;
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, AddressActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding has to come before any view field is used, since every @BindView field is null
        // until then.
        ButterKnife.bind(this);
        setupActionBar();

        invoiceWrapper.setVisibility(View.VISIBLE);

        if (getIntent().getExtras() != null) {
            address = (Address) getIntent().getExtras().getSerializable("address");
            position = getIntent().getExtras().getInt("position");
        }

        // Only a passed-in address switches to edit mode; it renames the action bar title and
        // copies the stored values into the fields.
        if (address != null) {
            editMode = true;
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.payment_option_edit_address_title);
            }
            prefill();
        }
        defineNextBehavior();
    }

    /**
     * Pairs each field with the next one in form order: company, first name, last name, street,
     * postal code, locality.
     */
    private void defineNextBehavior() {
        UIUtils.overrideImeNextBehavior(invoiceCompany, invoiceFirstName);
        UIUtils.overrideImeNextBehavior(invoiceFirstName, invoiceLastName);
        UIUtils.overrideImeNextBehavior(invoiceLastName, invoiceStreet);
        UIUtils.overrideImeNextBehavior(invoiceStreet, invoicePostalCode);
        UIUtils.overrideImeNextBehavior(invoicePostalCode, invoiceLocality);
    }

    private void prefill() {
        submitButton.setText(getString(R.string.save));
        invoiceCompany.setText(address.getCompany());
        invoiceFirstName.setText(address.getFirstName());
        invoiceLastName.setText(address.getLastName());
        invoicePostalCode.setText(address.getPostalCode());
        invoiceLocality.setText(address.getLocality());
        invoiceStreet.setText(address.getStreetAddress());

    }

    @OnClick(R.id.address_submit)
    public void submit() {
        // Invalid input leaves the button enabled and only marks the failing fields.
        if (checkInvoiceAddress()) {
            // The button stays disabled and the progress stays visible until showError or
            // setResult runs, which blocks a second submission while the request is pending.
            submitButton.setEnabled(false);
            progress.setVisibility(View.VISIBLE);

            // Read from the field before the local variable below shadows it; null for a new
            // address.
            String addressId = address == null ? null : address.getId();
            // The country is fixed to DE, and the type follows the company field: any text there
            // gives BUSINESS, and an empty or blank field gives PRIVATE.
            Address address = new Address.Builder().countryCode("DE")
                    .company(getContent(invoiceCompany))
                    .firstName(getContent(invoiceFirstName))
                    .lastName(getContent(invoiceLastName))
                    .street(getContent(invoiceStreet))
                    .postalCode(getContent(invoicePostalCode))
                    .locality(getContent(invoiceLocality))
                    .type(TextUtils.isEmpty(getContent(invoiceCompany)) ? Address.Type.PRIVATE : Address.Type.BUSINESS)
                    .id(addressId)
                    .build();

            if (editMode) {
                editAddress(address);
            } else {
                addAddress(address);
            }
        }

    }

    /**
     * Sends the id of the entry being edited together with the rebuilt address, and on success
     * returns the locally built address rather than the emitted value.
     */
    private void editAddress(Address address) {
        getCynenixClassicSdk().invoke()
                .getPayService()
                .updateAddress(address, this.address.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(a -> setResult(address), this::showError);
    }

    /**
     * Here the result is the address emitted by the service, not the one built in submit.
     */
    private void addAddress(Address address) {
        getCynenixClassicSdk().invoke()
                .getPayService()
                .addAddress(address)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setResult, this::showError);
    }

    /**
     * Undoes the busy state from submit so the user can correct the input and retry; the throwable
     * itself is not inspected.
     */
    private void showError(Throwable throwable) {
        submitButton.setEnabled(true);
        progress.setVisibility(View.GONE);
        Toast.makeText(this, 2131821440, Toast.LENGTH_LONG).show();
    }

    /**
     * Puts the address under extra_address, adds extra_position only when a position was passed
     * in, and closes the screen.
     */
    private void setResult(Address address) {
        Intent intent = new Intent();
        intent.putExtra("extra_address", address);

        if (position != -1) {
            intent.putExtra("extra_position", this.position);
        }

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Trimming makes a field of only spaces count as empty in the checks and saves values without
     * surrounding whitespace.
     */
    private String getContent(AnimatedEditText animatedEditText) {
        return animatedEditText.getEditText().getText().toString().trim();
    }

    /**
     * Runs every check instead of stopping at the first failure, so all faulty fields are marked
     * at once; company is optional.
     */
    private boolean checkInvoiceAddress() {
        boolean result = true;
        if (Strings.isNullOrEmpty(getContent(invoiceFirstName))) {
            invoiceFirstName.setError(getString(R.string.field_required));
            result = false;
        }
        if (Strings.isNullOrEmpty(getContent(invoiceLastName))) {
            invoiceLastName.setError(getString(R.string.field_required));
            result = false;
        }
        if (Strings.isNullOrEmpty(getContent(invoiceStreet))) {
            invoiceStreet.setError(getString(R.string.field_required));
            result = false;
        }

        if (Strings.isNullOrEmpty(getContent(invoiceLocality))) {
            invoiceLocality.setError(getString(R.string.field_required));
            result = false;
        }


        if (Strings.isNullOrEmpty(getContent(invoicePostalCode))) {
            invoicePostalCode.setError(getString(R.string.field_required));
            result = false;
        }

        // An empty postal code fails both this check and the previous one, and this message is set
        // last; a value such as 1234 fails only here.
        if (getContent(invoicePostalCode).length() < 5) {
            invoicePostalCode.setError(getString(R.string.error_invalid_zip_code));
            result = false;
        }

        return result;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address;
    }

    /**
     * The new-address title, which onCreate replaces in edit mode.
     */
    @Override
    public int getTitleResId() {
        return R.string.payment_new_address_title;
    }

    @Override
    protected int getToolbarID() {
        return R.id.toolbar;
    }

}
