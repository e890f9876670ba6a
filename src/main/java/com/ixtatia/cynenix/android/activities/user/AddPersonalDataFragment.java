/*
 * Form for entering or completing the user's name, address, phone number and birth date. onCreate
 * reads the existing data and the required-field rule from the host activity's intent.
 * onViewCreated then reveals the required fields and prefills the form. openDatePicker and
 * onDateSet keep the chosen date in the date, age and stringBirthday fields. submitData validates
 * the required fields, builds a PersonalData with a "DE" address and sends it through the user
 * service. On success the names and birth date are copied into the account, and the data goes to
 * the AddPersonalDataController host.
 */
package com.ixtatia.cynenix.android.activities.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.fragments.BaseFragment;
import com.ixtatia.cynenix.android.models.v9.PersonalData;
import com.ixtatia.cynenix.android.models.v9.PrivateAddress;
import com.ixtatia.cynenix.android.utils.AccountUtils;
import com.ixtatia.cynenix.android.utils.I18n;
import com.ixtatia.cynenix.android.utils.LogUtil;
import com.ixtatia.cynenix.android.utils.UIUtils;
import com.ixtatia.cynenix.android.utils.rxutils.ObservableIoTransformer;
import com.ixtatia.cynenix.android.views.AnimatedEditText;
import com.google.common.base.Strings;
import com.cynenix.account.AccountManager;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

import io.reactivex.disposables.Disposable;

import java.util.Calendar;

public class AddPersonalDataFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener {

    @BindView(R.id.pd_add_accountname)
    TextView accountname;
    @BindView(R.id.pd_add_firstname)
    public AnimatedEditText firstname;
    @BindView(R.id.pd_add_lastname)
    public AnimatedEditText lastname;
    @BindView(R.id.pd_add_street_number)
    AnimatedEditText streetAndNumber;
    @BindView(R.id.pd_add_postalcode)
    AnimatedEditText postalcode;
    @BindView(R.id.pd_add_locality)
    AnimatedEditText locality;
    @BindView(R.id.pd_add_phone)
    AnimatedEditText phone;
    @BindView(R.id.pd_add_birthdate)
    EditText birthdate;
    @BindView(R.id.pd_add_phone_prefix)
    Spinner phonePrefix;
    @BindView(R.id.pd_add_label_birthdate)
    TextInputLayout birthdateLabel;

    private Disposable subscription;
    private PersonalData personalData;
    /**
     * Birth date in the form sent to the server. Only onDateSet sets it, so it stays null unless a
     * date was picked on this screen.
     */
    private String stringBirthday;
    private AddPersonalDataController controller;
    /**
     * 0 means no age was computed yet. 1 is set when the prefilled data lacks a birth date, so
     * validation fails until a date is picked. Any other value is the whole years from checkAge.
     */
    private int age;
    /**
     * View ids of the fields the rule requires. It is null when the intent carries no rule, and
     * then every submit passes validation.
     */
    private int[] requiredEditTexts;
    /**
     * Date that seeds the picker, with a zero-based month as in Calendar. A year of 0 means no
     * date is known yet.
     */
    private int year;
    private int monthOfYear;
    private int dayOfMonth;

    public static AddPersonalDataFragment newInstance() {
        return new AddPersonalDataFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a personal_data extra, personalData stays null and the form starts empty.
        if (getActivity().getIntent().getSerializableExtra("personal_data") != null) {
            personalData = (PersonalData) getActivity().getIntent().getSerializableExtra("personal_data");
        }
        RequiredFieldsRule.Rule rule = (RequiredFieldsRule.Rule) getActivity().getIntent().getSerializableExtra("required_fields");
        if (rule != null) {
            requiredEditTexts = RequiredFieldsRule.getRequiredFields(rule);
        }
    }

    @Override
    public void onAttach(Context context) {
        if (context instanceof Activity) {
            // Throws ClassCastException if the host activity does not implement
            // AddPersonalDataController.
            controller = (AddPersonalDataController) context;
        }
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Needs the bound views and the requiredEditTexts set in onCreate, so it must run after
        // ButterKnife.bind.
        showRequiredFields();
        setPhoneNumberWatcher();

        // prefill data -> whats there -> whats missing
        prefillFields(personalData);
        defineNextBehavior();

        // set mail text view
        AccountManager accountManager = getAccountManager().invoke();
        if (accountManager.getUserInfo() != null) {
            accountname.setText(accountManager.getUserInfo().email);
        }
    }

    private void defineNextBehavior() {
        // Chains the keyboard's next action through the text fields in form order, ending at the
        // phone field.
        UIUtils.overrideImeNextBehavior(firstname, lastname);
        UIUtils.overrideImeNextBehavior(lastname, streetAndNumber);
        UIUtils.overrideImeNextBehavior(streetAndNumber, postalcode);
        UIUtils.overrideImeNextBehavior(postalcode, locality);
        UIUtils.overrideImeNextBehavior(locality, phone);
    }

    private void setBirthdate(String birthdate) {
        // Expects a yyyy-MM-dd layout of at least 10 characters. Characters 0-3 give the year, 5-6
        // the month and 8-9 the day, and a month of "05" is stored as 4 to match the zero-based
        // picker. Shorter strings leave the previous values, and non-digits at those positions
        // throw NumberFormatException.
        if (birthdate != null && birthdate.length() > 9) {
            year = Integer.valueOf(birthdate.substring(0, 4));
            monthOfYear = Integer.valueOf(birthdate.substring(5, 7)) - 1;
            dayOfMonth = Integer.valueOf(birthdate.substring(8, 10));
        }
    }

    private void setAddressFields(PrivateAddress privateAddress) {
        if (privateAddress != null) {
            streetAndNumber.setText(privateAddress.getStreetAddress());
            postalcode.setText(privateAddress.getPostalCode());
            locality.setText(privateAddress.getCity());
        }
    }

    private void setPersonalDataFields(PersonalData personalData) {
        if (!Strings.isNullOrEmpty(personalData.getFirstname())) {
            firstname.setText(personalData.getFirstname());
        }

        if (!Strings.isNullOrEmpty(personalData.getLastname())) {
            lastname.setText(personalData.getLastname());
        }

        // The first three characters are treated as the country prefix and dropped. For example,
        // "+49" plus the rest shows only the rest, and submitData adds the spinner's prefix back.
        if (personalData.getPhoneNumber() != null &&
                personalData.getPhoneNumber().startsWith("+") &&
                personalData.getPhoneNumber().length() > 2) {
            // remove the country prefix
            phone.setText(personalData.getPhoneNumber().substring(3));
        }

        if (personalData.getBirthDate() != null) {
            birthdate.setText(I18n.formatDateString(personalData.getBirthDate(), getContext()));
        } else {
            birthdate.setText(null);
            // Forces checkAgeInput to fail (1 < 18), so a required birth date must be picked
            // before submitting.
            age = 1;
        }
    }

    private void showRequiredFields() {
        // Only ids present in this layout are made visible; others are skipped.
        if (requiredEditTexts != null) {
            for (int i = 0; i < requiredEditTexts.length; i++) {
                if (getView().findViewById(requiredEditTexts[i]) != null) {
                    getView().findViewById(requiredEditTexts[i]).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @OnClick(R.id.pd_add_submit)
    public void submitData() {
        if (areRequiredFieldsValid()) {
            showLoading(2131821485);

            // The country is always "DE" and the extended address is always empty, whatever the
            // user typed.
            PrivateAddress privateAddress = new PrivateAddress.Builder()
                    .countryCode("DE")
                    .postalCode(getContent(postalcode))
                    .streetAddress(getContent(streetAndNumber))
                    .city(getContent(locality))
                    .extendedAddress("")
                    .build();

            // add the Country code in front of the number
            String phoneNumber = getContent(phone).length() > 3 ? addCountryCodeToPhoneNumber(getContent(phone)) : null;

            // The phone number is sent only when its trimmed text is longer than 3 characters. For
            // example, "123" passes validation (at least 2 characters) but is sent as null.
            // stringBirthday is null unless a date was picked here.
            PersonalData personalData = new PersonalData.Builder()
                    .firstname(getContent(firstname))
                    .lastname(getContent(lastname))
                    .phonenumber(phoneNumber)
                    .privateAddress(privateAddress)
                    .birthdate(stringBirthday)
                    .build();

            // The disposable is kept so onDestroy can cancel the save. Both success and failure
            // dismiss the progress dialog.
            subscription = getCynenixClassicSdk().invoke()
                    .getUserService().changePersonalData(personalData)
                    .compose(new ObservableIoTransformer<>())
                    .subscribe(this::successfullAdded, this::showError);
        }
    }

    private Boolean areRequiredFieldsValid() {
        // Stops at the first invalid field and shows only that field's error. With no rule the
        // loop does not run, and true is returned.
        for (int i = 0; requiredEditTexts != null && i < requiredEditTexts.length; i++) {
            if (getView().findViewById(requiredEditTexts[i]) != null) {
                // Text fields get the length checks of catchSpecialCases before the emptiness
                // check.
                if (getView().findViewById(requiredEditTexts[i]) instanceof AnimatedEditText) {
                    AnimatedEditText editText = (AnimatedEditText) getView().findViewById(requiredEditTexts[i]);
                    if (!catchSpecialCases(editText)) {
                        return false;
                    }
                    if (TextUtils.isEmpty(getContent(editText))) {
                        editText.setError(getString(2131821439));
                        return false;
                    }
                }
                // Plain EditText fields, such as the birth date, are checked for emptiness first
                // and then for the age rule.
                if (getView().findViewById(requiredEditTexts[i]) instanceof EditText) {
                    EditText insetsteEditText = (EditText) getView().findViewById(requiredEditTexts[i]);
                    if (TextUtils.isEmpty(insetsteEditText.getText())) {
                        insetsteEditText.setError(getString(2131821439));
                        return false;
                    }
                    if (!checkAgeInput()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private boolean checkAgeInput() {
        // An age of 17 from a picked date fails. An age of 0 (never computed) passes, and an age
        // of 1 from missing prefilled data fails.
        if (age != 0 && age < 18) {
            birthdateLabel.setError(getString(2131822329));
            return false;
        } else {
            return true;
        }
    }

    private boolean catchSpecialCases(AnimatedEditText editText) {
        // Postal codes need at least 5 characters and phone numbers at least 2. Every other field
        // passes.
        switch (editText.getId()) {
            case R.id.pd_add_postalcode:
                if (getContent(postalcode).length() < 5) {
                    postalcode.setError(getString(2131822249));
                    return false;
                }
                break;
            case R.id.pd_add_phone:
                if (getContent(phone).length() < 2) {
                    phone.setError(getString(2131822265));
                    return false;
                }
                break;
        }
        return true;
    }

    private String addCountryCodeToPhoneNumber(String phoneNumber) {
        // String concatenation uses the selected item's text. With "+49" selected and "123456"
        // typed, the result is "+49123456".
        return phonePrefix.getSelectedItem() + phoneNumber;
    }

    private void setPhoneNumberWatcher() {
        if (phone.getEditText() != null) {
            phone.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Clears the field when its whole content is a single "0", so typing a leading
                    // 0 first is undone. Longer pasted text that starts with 0 is kept.
                    if (editable.length() == 1 && editable.toString().equals("0")) {
                        phone.setText("");
                    }
                }
            });
        }
    }

    private void showError(Throwable throwable) {
        // Only logs the error and dismisses the progress dialog; the form stays open for another
        // attempt.
        if (throwable != null) {
            LogUtil.logException(throwable);
        }
        hideLoading();
    }

    private void successfullAdded(PersonalData personalData) {
        // Copies the server's returned names and birth date into the local account before the host
        // activity finishes with the result.
        AccountUtils.setUserFirstAndLastName(getAccountManager().invoke(), personalData.getFirstname(), personalData.getLastname());
        AccountUtils.setUserBirthdate(getAccountManager().invoke(), personalData.getBirthDate());
        hideLoading();
        controller.setResult(personalData);
    }

    private void showLoading(int button) {
        // A value of 0 means a progress dialog without a message resource.
        if (button != 0) {
            UIUtils.showProgressDialog(getContext(), button, null);
        } else {
            UIUtils.showProgressDialog(getContext());
        }
    }

    private void hideLoading() {
        UIUtils.hideProgressDialog(getContext());
    }

    private String getContent(AnimatedEditText editText) {
        // Returns the trimmed text, so whitespace-only input counts as empty.
        return editText.getEditText().getText().toString().trim();
    }

    @OnClick(R.id.pd_add_birthdate)
    public void openDatePicker() {
        // Passes the last picked or prefilled date. A year of 0 lets the dialog choose its own
        // default.
        Bundle args = new Bundle();
        args.putInt("year", year);
        args.putInt("month", monthOfYear);
        args.putInt("day", dayOfMonth);

        DialogFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setArguments(args);
        datePickerFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        this.monthOfYear = monthOfYear;
        this.dayOfMonth = dayOfMonth;
        // Month and day are not zero-padded. For example, monthOfYear 4 and dayOfMonth 7 give a
        // string ending in "-5-7".
        stringBirthday = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        birthdate.setText(I18n.formatDateString(stringBirthday, getContext()));

        // The error appears at once, and checkAgeInput repeats the same check on submit.
        age = checkAge(year, monthOfYear, dayOfMonth);
        if (age < 18) {
            birthdateLabel.setError(getString(2131822329));
        } else {
            birthdateLabel.setError(null);
        }
    }

    private int checkAge(int year, int monthOfYear, int dayOfMonth) {
        Calendar today = Calendar.getInstance();
        // Subtracts one when this year's birthday is still ahead. With a year difference of 18,
        // the same month, a birth day of the 20th and today the 10th, the result is 17.
        int age = today.get(Calendar.YEAR) - year;
        if (today.get(Calendar.MONTH) < monthOfYear) {
            age--;
        } else if (today.get(Calendar.MONTH) == monthOfYear && today.get(Calendar.DAY_OF_MONTH) < dayOfMonth) {
            age--;
        }
        return age;
    }

    public void prefillFields(PersonalData data) {
        // Uses the personalData field loaded in onCreate. When no data was passed, nothing is
        // prefilled and age stays 0.
        if (personalData != null) {
            setPersonalDataFields(personalData);
            setAddressFields(personalData.getPrivateAddress());
            setBirthdate(personalData.getBirthDate());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a save that is still running, so its callbacks no longer run after the fragment
        // is destroyed.
        if (subscription != null) {
            subscription.dispose();
        }
    }

    @Override
    public int getLayoutId() {
        return 2131492892;
    }

    /**
     * Date dialog that sends the chosen date to the first fragment in its fragment manager. That
     * fragment must implement OnDateSetListener, or the cast in onCreateDialog throws.
     */
    @Instrumented
    public static class DatePickerFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int year = getArguments().getInt("year");
            int month = getArguments().getInt("month");
            int day = getArguments().getInt("day");

            // A year of 0 means no date was known. The picker then opens on today's month and day,
            // twenty years back.
            if (year == 0) {
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR) - 20;
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            }

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getFragmentManager().getFragments().get(0), year, month, day);
            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Reports the dialog's start and stop to the New Relic ApplicationStateMonitor as
            // activity transitions.
            ApplicationStateMonitor.getInstance().activityStarted();
        }

        @Override
        public void onStop() {
            super.onStop();
            ApplicationStateMonitor.getInstance().activityStopped();
        }
    }
}
