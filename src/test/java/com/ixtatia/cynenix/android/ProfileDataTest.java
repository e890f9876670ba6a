/*
 * Robolectric tests that cover the profile area end to end against the local test backend:
 * personal data and PIN, driver's licence onboarding, payment profiles, card entry, invoice
 * addresses and the invoice list. Before each test the backend starts and a user logs in. After
 * each test the main looper is drained and the shared Billing paid flag is reset. The api helper
 * calls the backend directly with the logged-in account's bearer token, both to seed state before
 * a screen opens and to check what a screen stored. Screens started for result are opened by hand
 * from the captured intent, and their result code and data are fed back with receiveResult. The
 * test thus follows the flow one screen at a time.
 */
package com.ixtatia.cynenix.android;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.andretietz.retroauth.AuthAccountManager;
import com.ixrerex.nv.NoScanActivity;
import com.ixtatia.cynenix.android.activities.CreatePinActivity;
import com.ixtatia.cynenix.android.activities.driverslicense.DriversLicenseStatusActivity;
import com.ixtatia.cynenix.android.activities.driverslicense.IxrerexLegalActivity;
import com.ixtatia.cynenix.android.activities.payment.AddPaymentProfileActivity;
import com.ixtatia.cynenix.android.activities.payment.PaymentProfileDetailsActivity;
import com.ixtatia.cynenix.android.activities.payment.PaymentProfilesActivity;
import com.ixtatia.cynenix.android.activities.user.AddPersonalDataActivity;
import com.ixtatia.cynenix.android.activities.user.PersonalDataActivity;
import com.ixtatia.cynenix.android.adapters.ItemTouchHelperAdapter;
import com.ixtatia.cynenix.android.addressmanager.AddressActivity;
import com.ixtatia.cynenix.android.models.v9.Address;
import com.ixtatia.cynenix.android.pay.invoicelist.InvoiceListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Scanner;

import stubs.backend.Billing;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.ixtatia.cynenix.android.ProfileLoginTest.click;
import static com.ixtatia.cynenix.android.DBOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 49-56: personal data, PIN, driver's licence, payment profiles, card, addresses, invoices. */
@RunWith(RobolectricTestRunner.class)
public class ProfileDataTest {
    /**
     * Application context shared by the tests for intents and string resources.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() throws Exception {
        TestBackend.start();
        TestLogin.login();
    }

    @After
    public void idle() {
        // Runs work still queued by the last test so it cannot spill into the next. The paid flag
        // is static, so it is set back to false after the card test sets it.
        shadowOf(Looper.getMainLooper()).idle();
        Billing.setPaid(false);
    }

    /**
     * Same helper as in the PIN test: full lifecycle, attached window, then the main looper
     * drained.
     */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Flattens a view tree depth first into each TextView's text followed by ";". For example, a
     * row holding the TextViews "A" and "B" gives "A;B;". A TextView is not searched for children.
     * Views that are neither TextViews nor groups add nothing.
     */
    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + ";";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /**
     * Sets text on the EditText inside a TextInputLayout. Unlike the PIN helper it does not idle
     * the looper.
     */
    static void type(Activity a, int id, String value) {
        ((TextInputLayout) a.findViewById(id)).getEditText().setText(value);
    }

    static CharSequence error(Activity a, int id) {
        // Returns null when the field shows no error, which the birth date check relies on.
        return ((TextInputLayout) a.findViewById(id)).getError();
    }

    /** A call to the backend stand-in with the logged-in user's token. */
    static String api(String method, String path, String json) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Finds the active account of the app's account type. peekAuthToken then reads the token
        // cached for it without asking the user.
        android.accounts.Account account = new AuthAccountManager(app).getActiveAccount(app.getString(R.string.com_cynenix_auth_ACCOUNT_TYPE));
        String token = AccountManager.get(app).peekAuthToken(account, app.getString(R.string.com_cynenix_auth_TOKEN_TYPE));
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8089/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + token);
        // A body is written only when JSON is given. setDoOutput must be set before the output
        // stream is opened.
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes("UTF-8"));
        }
        // The "\A" delimiter makes the Scanner return the whole response as one token, and an
        // empty body yields "". HttpURLConnection throws on error statuses, so a failing call ends
        // the test with an exception.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /**
     * A complete user with an ISO birth date. One test replaces that date with a dotted form.
     */
    static final String USER = "{\"firstname\":\"Ann\",\"lastname\":\"Lee\",\"phoneNumber\":\"+491701234567\",\"birthDate\":\"1990-04-07\","
                + "\"privateAddress\":{\"streetAddress\":\"Jungfernstieg 1\",\"postalCode\":\"20354\",\"city\":\"Hamburg\",\"countryCode\":\"DE\"}}";

    @Test
    public void personalDataShowsTheUserAndSetsAPin() throws Exception {
        api("PUT", "user/v1/users/me", USER);
        PersonalDataActivity personal = open(PersonalDataActivity.class, PersonalDataActivity.createIntent(app));
        // Waits until both the PIN wrapper is shown and the name, joined from first and last name,
        // has loaded.
        TestBackend.await(() -> personal.findViewById(R.id.pd_pin_wrapper).getVisibility() == View.VISIBLE
                && text(personal, R.id.personal_data_name).equals("Ann Lee"));
        assertEquals("+491701234567", text(personal, R.id.personal_data_phone));
        // Postal code and city are shown together, separated by a space.
        assertEquals("20354 Hamburg", text(personal, R.id.personal_data_zip_locality));

        click(personal.findViewById(R.id.personal_data_setpin));
        ShadowActivity.IntentForResult request = shadowOf(personal).getNextStartedActivityForResult();
        CreatePinActivity create = open(CreatePinActivity.class, request.intent);
        ((EditText) create.findViewById(R.id.pinView1).findViewById(R.id.view_pin_hidden_input)).setText("4711");
        ((EditText) create.findViewById(R.id.pinView2).findViewById(R.id.view_pin_hidden_input)).setText("4711");
        // Both PIN fields get 4711 before a single idle, so the create screen checks a matching
        // pair and finishes.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(personal).receiveResult(request.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        TestBackend.await(() -> personal.findViewById(R.id.pd_pin_wrapper).getVisibility() == View.GONE);
        assertTrue(api("GET", "user/v1/users/me/pin/exists", null).contains("true"));
    }

    @Test
    public void newUserFillsInTheMissingDataAsTheFormChecksIt() throws Exception {
        PersonalDataActivity personal = open(PersonalDataActivity.class, PersonalDataActivity.createIntent(app));
        // A user without personal data makes the screen open the add form by itself. peek waits
        // for it without consuming it, and get then takes it.
        TestBackend.await(() -> shadowOf(personal).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult missing = shadowOf(personal).getNextStartedActivityForResult();
        assertEquals(AddPersonalDataActivity.class.getName(), missing.intent.getComponent().getClassName());
        AddPersonalDataActivity form = open(AddPersonalDataActivity.class, missing.intent);

        // Submitting the empty form marks the first name as required.
        click(form.findViewById(R.id.pd_add_submit));
        assertEquals(app.getString(R.string.error_field_required), error(form, R.id.pd_add_firstname));
        type(form, R.id.pd_add_firstname, "Ann");
        type(form, R.id.pd_add_lastname, "Lee");
        type(form, R.id.pd_add_street_number, "Jungfernstieg 1");
        // A four-digit postal code is rejected on submit.
        type(form, R.id.pd_add_postalcode, "2035");
        type(form, R.id.pd_add_locality, "Hamburg");
        // The phone is typed without a country code, and the stored value checked below carries
        // +49.
        type(form, R.id.pd_add_phone, "1701234567");
        click(form.findViewById(R.id.pd_add_submit));
        assertEquals(app.getString(R.string.error_postalcode_invalid), error(form, R.id.pd_add_postalcode));
        type(form, R.id.pd_add_postalcode, "20354");
        // A birth date 17 years back, on January 15, is refused. 1990 then clears the error.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        pickBirthDate(form, year - 17);
        click(form.findViewById(R.id.pd_add_submit));
        assertEquals(app.getString(R.string.error_birthdate_invalid), error(form, R.id.pd_add_label_birthdate));
        pickBirthDate(form, 1990);
        assertNull(error(form, R.id.pd_add_label_birthdate));
        click(form.findViewById(R.id.pd_add_submit));
        TestBackend.await(form::isFinishing);

        String stored = api("GET", "user/v1/users/me", null);
        // The stored birth date has an unpadded month, "1990-1-15", because the picker set month
        // index 0. The user info kept by the account manager is updated as well.
        assertTrue(stored, stored.contains("\"lastname\":\"Lee\"") && stored.contains("\"phoneNumber\":\"+491701234567\"")
                && stored.contains("\"birthDate\":\"1990-1-15\"") && stored.contains("\"postalCode\":\"20354\""));
        assertEquals("Lee", new com.cynenix.account.CynenixAccountManager(app).getUserInfo().lastname);
        shadowOf(personal).receiveResult(missing.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("Ann Lee", text(personal, R.id.personal_data_name));
    }

    @Test
    public void aBirthDateInAnotherFormatIsShownAsItCame() throws Exception {
        // The same user with the birth date as "07.04.1990"; the screen shows it unchanged after
        // its label.
        api("PUT", "user/v1/users/me", USER.replace("1990-04-07", "07.04.1990"));
        PersonalDataActivity personal = open(PersonalDataActivity.class, PersonalDataActivity.createIntent(app));
        TestBackend.await(() -> text(personal, R.id.personal_data_name).equals("Ann Lee"));
        assertTrue(text(personal, R.id.personal_data_birthday).endsWith(": 07.04.1990"));
    }

    static void pickBirthDate(Activity form, int year) {
        click(form.findViewById(R.id.pd_add_birthdate));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month index 0 is January, and the day is always the 15th.
        picker.updateDate(year, 0, 15);
        picker.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the personal data form with valid values and saves it. */
    static void fillForm(AddPersonalDataActivity form) throws InterruptedException {
        type(form, R.id.pd_add_firstname, "Ann");
        type(form, R.id.pd_add_lastname, "Lee");
        type(form, R.id.pd_add_street_number, "Jungfernstieg 1");
        type(form, R.id.pd_add_postalcode, "20354");
        type(form, R.id.pd_add_locality, "Hamburg");
        type(form, R.id.pd_add_phone, "1701234567");
        pickBirthDate(form, 1990);
        click(form.findViewById(R.id.pd_add_submit));
        // Returns only once the form has finished after saving.
        TestBackend.await(form::isFinishing);
    }

    @Test
    public void driversLicenceAsksForPersonalDataThenTheTermsAndTheScan() throws Exception {
        DriversLicenseStatusActivity status = open(DriversLicenseStatusActivity.class, DriversLicenseStatusActivity.createIntent(app));
        TestBackend.await(() -> status.findViewById(R.id.drivers_license_content).getVisibility() == View.VISIBLE);
        // With no personal data the status text shows the info error. Enabling car sharing first
        // opens the personal data form.
        assertEquals(app.getString(R.string.drivers_license_info_error), text(status, R.id.drivers_license_status_text));
        click(status.findViewById(R.id.drivers_license_button_enable_carsharing));

        ShadowActivity.IntentForResult missing = shadowOf(status).getNextStartedActivityForResult();
        AddPersonalDataActivity form = open(AddPersonalDataActivity.class, missing.intent);
        fillForm(form);
        shadowOf(status).receiveResult(missing.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // After the personal data comes the terms screen. Its accept result is passed back without
        // data.
        ShadowActivity.IntentForResult legal = shadowOf(status).getNextStartedActivityForResult();
        IxrerexLegalActivity terms = open(IxrerexLegalActivity.class, legal.intent);
        click(terms.findViewById(R.id.ixrerex_legal_accept));
        shadowOf(status).receiveResult(legal.intent, shadowOf(terms).getResultCode(), null);

        // The screen asks for the camera with request code 31. Robolectric does not answer the
        // request, so the test grants the permission and calls onRequestPermissionsResult itself.
        assertEquals(31, shadowOf(status).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        status.onRequestPermissionsResult(31, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scan = shadowOf(status).getNextStartedActivityForResult();
        // A scan result with no data leaves the licence NOT_AVAILABLE, and the screen shows no
        // documents.
        Activity noScan = open(NoScanActivity.class, scan.intent);
        shadowOf(status).receiveResult(scan.intent, shadowOf(noScan).getResultCode(), null);
        TestBackend.await(() -> text(status, R.id.drivers_license_status_line_1_text).equals(app.getString(R.string.drivers_license_info_no_documents)));
        assertTrue(api("GET", "user/v1/driverlicense/me/status", null).contains("NOT_AVAILABLE"));
    }

    @Test
    public void aScanReferenceThatComesBackIsSentAndTheCheckShownInProgress() throws Exception {
        // Personal data already exists, so enabling car sharing goes straight to the terms screen.
        api("PUT", "user/v1/users/me", USER);
        DriversLicenseStatusActivity status = open(DriversLicenseStatusActivity.class, DriversLicenseStatusActivity.createIntent(app));
        TestBackend.await(() -> status.findViewById(R.id.drivers_license_content).getVisibility() == View.VISIBLE);
        click(status.findViewById(R.id.drivers_license_button_enable_carsharing));
        ShadowActivity.IntentForResult legal = shadowOf(status).getNextStartedActivityForResult();
        assertEquals(IxrerexLegalActivity.class.getName(), legal.intent.getComponent().getClassName());
        // Because the camera is granted before the terms result, the scan starts without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(status).receiveResult(legal.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult scan = shadowOf(status).getNextStartedActivityForResult();
        // A returned scan reference is sent to the backend, which marks the check IN_PROGRESS, and
        // the screen shows missing documents.
        shadowOf(status).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.ixrerex.nv.NetverifySDK.EXTRA_SCAN_REFERENCE", "scan-1"));
        TestBackend.await(() -> text(status, R.id.drivers_license_status_text).equals(app.getString(R.string.drivers_license_info_missing_documents)));
        assertEquals(app.getString(R.string.drivers_license_info_missing_documents_1), text(status, R.id.drivers_license_status_line_1_text));
        assertTrue(api("GET", "user/v1/driverlicense/me/status", null).contains("IN_PROGRESS"));
    }

    @Test
    public void paymentProfilesAreListedPayPalWaitsForBraintreeAndASwipeDeletes() throws Exception {
        TestSync.paying();
        PaymentProfilesActivity list = open(PaymentProfilesActivity.class, PaymentProfilesActivity.createIntent(app));
        RecyclerView rows = list.findViewById(R.id.profiles_list);
        // After TestSync.paying() the list is expected to hold one card profile, shown with its
        // masked number.
        TestBackend.await(() -> rows.getAdapter().getItemCount() == 1);
        assertTrue(texts(rows).startsWith("**** **** **** 1111;"));
        // The Braintree fragment is looked up in the platform fragment manager, not the support
        // one.
        TestBackend.await(() -> list.getFragmentManager().findFragmentByTag("com.braintreepayments.api.BraintreeFragment") != null);

        click(list.findViewById(R.id.profile_add_btn));
        View choice = ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("Add Payment Method")).getView();
        click(choice.findViewById(R.id.payment_method_paypal));
        // offline the Braintree gateway never answers: the progress dialog stays
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Takes the first "pp-" id from the profiles JSON. The pattern matches the whole string,
        // so replaceAll leaves only the captured id.
        String id = profile().replaceAll(".*?\"id\":\"(pp-[0-9]+)\".*", "$1");
        ((ItemTouchHelperAdapter) rows.getAdapter()).onItemDismiss(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        TestBackend.await(() -> list.findViewById(R.id.profiles_empty).getVisibility() == View.VISIBLE);
        assertFalse(profile().contains(id));
    }

    @Test
    public void creditCardIsCheckedAsTheFormChecksItAndBraintreeOfflineShowsItsError() throws Exception {
        // Reset in the after-test method.
        Billing.setPaid(true);
        AddPaymentProfileActivity add = open(AddPaymentProfileActivity.class, AddPaymentProfileActivity.createIntent(app));
        // Every card field is invalid: 12 card digits, two CVC digits and no holder. The invoice
        // address switch is on with a four-digit postal code.
        type(add, R.id.detail_credit_card, "4111 1111 1111");
        type(add, R.id.detail_valid_until, "1220");
        type(add, R.id.detail_cvc, "12");
        ((CompoundButton) add.findViewById(R.id.add_cc_switch)).setChecked(true);
        type(add, R.id.invoice_postalcode, "2035");
        click(add.findViewById(R.id.next));
        // Parallel arrays: the field at each index must show the error string at that index.
        int[] fields = {R.id.detail_credit_card, R.id.detail_valid_until, R.id.detail_cvc, R.id.detail_card_holder};
        int[] errors = {R.string.wrong_creditcard, R.string.expiry_date_invalid, R.string.wrong_cvc, R.string.wrong_cardholder};
        for (int i = 0; i < fields.length; i++)
            assertEquals(app.getString(errors[i]), error(add, fields[i]));
        // offline the Braintree configuration cannot be fetched: the screen shows its error
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The dismissed dialog is kept so the later wait can tell a newer dialog from it.
        android.app.AlertDialog configError = ShadowAlertDialog.getLatestAlertDialog();
        configError.dismiss();

        type(add, R.id.detail_credit_card, "4111 1111 1111 1111");
        type(add, R.id.detail_valid_until, "1230");
        type(add, R.id.detail_cvc, "123");
        type(add, R.id.detail_card_holder, "Jörg Müller");
        click(add.findViewById(R.id.next));
        // The card data is now valid, but with the switch on the four-digit invoice postal code is
        // still refused.
        assertEquals(app.getString(R.string.error_zip_code_invalid), error(add, R.id.invoice_postalcode));
        ((CompoundButton) add.findViewById(R.id.add_cc_switch)).setChecked(false);
        click(add.findViewById(R.id.next));
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != configError);
        assertEquals(app.getString(R.string.error_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(add.isFinishing());
    }

    @Test
    public void profileDetailsSwitchInvoiceAddLinkUnlinkAddressAndDelete() throws Exception {
        TestSync.paying();
        PaymentProfilesActivity list = open(PaymentProfilesActivity.class, PaymentProfilesActivity.createIntent(app));
        RecyclerView rows = list.findViewById(R.id.profiles_list);
        TestBackend.await(() -> rows.getAdapter().getItemCount() == 1);
        // The detail screen is opened from the first profile's card through the captured intent.
        click(rows.getChildAt(0).findViewById(R.id.profile_card));
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        PaymentProfileDetailsActivity details = open(PaymentProfileDetailsActivity.class, open.intent);
        String id = profile().replaceAll(".*?\"id\":\"(pp-[0-9]+)\".*", "$1");
        assertEquals("**** **** **** 1111", text(details, R.id.payment_detail_name));
        // The address controls appear only after loading, so the test waits for them before
        // clicking.
        TestBackend.await(() -> details.findViewById(R.id.address_new) != null);

        // Toggling the switch sets discountable on the stored profile.
        click(details.findViewById(R.id.payment_detail_switch));
        TestBackend.await(() -> profile().contains("\"discountable\":true"));

        click(details.findViewById(R.id.address_new));
        ShadowActivity.IntentForResult add = shadowOf(details).getNextStartedActivityForResult();
        AddressActivity address = open(AddressActivity.class, add.intent);
        type(address, R.id.invoice_firstname, "Ann");
        type(address, R.id.invoice_lastname, "Lee");
        type(address, R.id.invoice_street, "Jungfernstieg 1");
        type(address, R.id.invoice_postalcode, "20354");
        type(address, R.id.invoice_locality, "Hamburg");
        click(address.findViewById(R.id.address_submit));
        TestBackend.await(address::isFinishing);
        // The new address's result goes back to the details, which links it to the profile. The
        // looper is idled before its row is read as checked.
        shadowOf(details).receiveResult(add.intent, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        TestBackend.await(() -> profile().contains("Jungfernstieg 1"));
        RecyclerView addresses = details.findViewById(R.id.address_list);
        shadowOf(Looper.getMainLooper()).idle();
        View row = addresses.getChildAt(0);
        assertTrue(((CompoundButton) row.findViewById(R.id.address_item_checked)).isChecked());

        // Clicking the checked address again unlinks it from the profile.
        click(row.findViewById(R.id.address_item_wrapper));
        TestBackend.await(() -> !profile().contains("Jungfernstieg 1"));

        shadowOf(details).clickMenuItem(R.id.payment_detail_menu_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        // Deleting the profile after confirmation finishes the screen with RESULT_CANCELED, and
        // the id is gone from the backend.
        TestBackend.await(details::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(details).getResultCode());
        assertFalse(profile().contains(id));
    }

    @Test
    public void aLongPressOpensOneEditAndDeletesKeepTheSelectionOnAnAddressThatIsLeft() throws Exception {
        TestSync.paying();
        // Three addresses are created up front, so the details list starts with three rows.
        for (String street : new String[]{"Jungfernstieg 1", "Ballindamm 2", "Rathausmarkt 3"})
            api("POST", "pay/v1/my/addresses", "{\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"streetAddress\":\"" + street
                    + "\",\"postalCode\":\"20354\",\"locality\":\"Hamburg\",\"countryCode\":\"DE\",\"type\":\"PRIVATE\"}");
        PaymentProfilesActivity list = open(PaymentProfilesActivity.class, PaymentProfilesActivity.createIntent(app));
        RecyclerView rows = list.findViewById(R.id.profiles_list);
        TestBackend.await(() -> rows.getAdapter().getItemCount() == 1);
        click(rows.getChildAt(0).findViewById(R.id.profile_card));
        PaymentProfileDetailsActivity details = open(PaymentProfileDetailsActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
        TestBackend.await(() -> details.findViewById(R.id.address_list) != null);
        RecyclerView addresses = details.findViewById(R.id.address_list);
        shadowOf(Looper.getMainLooper()).idle();
        // Links the third row, Rathausmarkt 3, to the profile.
        click(addresses.getChildAt(2).findViewById(R.id.address_item_wrapper));
        TestBackend.await(() -> profile().contains("Rathausmarkt 3"));
        View edit = addresses.getChildAt(0).findViewById(R.id.address_item_edit);
        // A long press on the edit icon: touch down, advance the clock one second, then touch up
        // with an event time of 1000 ms.
        edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        edit.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AddressActivity.class.getName(), shadowOf(details).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Exactly one edit screen was started; a second started intent would fail here.
        assertNull(shadowOf(details).getNextStartedActivityForResult());
        // Rows 2 and then 0 are deleted. Going high to low keeps index 0 valid after the first
        // removal. The count is read again on each pass so each wait expects one fewer row.
        for (int position : new int[]{2, 0}) {
            int count = addresses.getAdapter().getItemCount();
            ((ItemTouchHelperAdapter) addresses.getAdapter()).onItemDismiss(position);
            ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
            TestBackend.await(() -> addresses.getAdapter().getItemCount() == count - 1);
        }
        // Once the linked address is deleted, the remaining Ballindamm 2 becomes the profile's
        // address and its row shows checked.
        TestBackend.await(() -> profile().contains("Ballindamm 2"));
        assertTrue(((CompoundButton) addresses.getChildAt(0).findViewById(R.id.address_item_checked)).isChecked());
    }

    /** The user's payment profiles as the backend holds them. */
    static String profile() {
        // Wraps any failure as an unchecked exception, so callers, including wait conditions, need
        // no try block.
        try {
            return api("GET", "pay/v1/my/payment-profiles", null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void addressFormRequiresItsFieldsAndEditsAnAddressInPlace() throws Exception {
        String created = api("POST", "pay/v1/my/addresses", "{\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"streetAddress\":\"Jungfernstieg 1\","
                + "\"postalCode\":\"20354\",\"locality\":\"Hamburg\",\"countryCode\":\"DE\",\"type\":\"PRIVATE\"}");
        AddressActivity empty = open(AddressActivity.class, AddressActivity.createIntent(app));
        // Submitting the empty form marks the first name as required and the postal code as
        // invalid, and the screen stays open.
        click(empty.findViewById(R.id.address_submit));
        assertEquals(app.getString(R.string.field_required), error(empty, R.id.invoice_firstname));
        assertEquals(app.getString(R.string.error_invalid_zip_code), error(empty, R.id.invoice_postalcode));
        assertFalse(empty.isFinishing());

        // Parses the created address with Moshi to start the form in edit mode.
        Address address = new com.squareup.moshi.Moshi.Builder().build().adapter(Address.class).fromJson(created);
        AddressActivity edit = open(AddressActivity.class, AddressActivity.createIntent(app, address, 3));
        assertEquals("Jungfernstieg 1", ((TextInputLayout) edit.findViewById(R.id.invoice_street)).getEditText().getText().toString());
        type(edit, R.id.invoice_company, "Lee GmbH");
        click(edit.findViewById(R.id.address_submit));
        TestBackend.await(edit::isFinishing);
        // The list position 3 passed in comes back as extra_position. The default of -1 would show
        // it was missing.
        assertEquals(3, shadowOf(edit).getResultIntent().getIntExtra("extra_position", -1));
        assertTrue(api("GET", "pay/v1/my/addresses", null).contains("\"company\":\"Lee GmbH\""));
    }

    @Test
    public void invoicesOfThePaidRidesAreListedByMonth() throws Exception {
        TestSync.paying();
        // Rents at one point, then ends the order at another to produce a paid ride. The (?s)
        // pattern takes the first id, quoted or not.
        String rent = api("POST", "app/v1/orders/mobilitypoint", "{\"mobilityPoint\":{\"id\":\"nb-rathausmarkt\"}}");
        String id = rent.replaceAll("(?s).*?\"id\":\"?([^\",]+).*", "$1");
        api("PUT", "app/v1/orders", "{\"id\":\"" + id + "\",\"orderDetails\":{\"endStationId\":\"nb-schanzenpark\"}}");
        InvoiceListActivity invoices = open(InvoiceListActivity.class, InvoiceListActivity.createIntent(app));
        RecyclerView rows = invoices.findViewById(R.id.invoices_recyclerview);
        // Waits for two list items, which the pattern below reads as the month header followed by
        // the invoice row.
        TestBackend.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        String month = Calendar.getInstance().getDisplayName(Calendar.MONTH, Calendar.LONG, java.util.Locale.getDefault());
        // The month name comes from the default locale. The amount may use a comma or a dot as
        // decimal sign.
        assertTrue(texts(rows), texts(rows).matches(month + ";1[.,]00 €;.*1[.,]00 €;"));
    }
}
