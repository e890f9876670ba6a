/*
 * Connects AddPersonalDataFragment to its layout in the ButterKnife manner. The constructor looks
 * up each annotated view by id and casts it into the fragment's field. It also attaches debounced
 * click listeners that call openDatePicker and submitData. Lookups go through findRequiredView, so
 * a missing id fails at once with the quoted description instead of leaving a null field. unbind
 * reverses all of this.
 */
package com.ixtatia.cynenix.android.activities.user;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.views.AnimatedEditText;

public class AddPersonalDataFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the binding as cleared.
     */
    private AddPersonalDataFragment target;

    /**
     * Kept so unbind can remove the click listeners attached here.
     */
    private View birthdateView;
    private View submitView;

    public AddPersonalDataFragment_ViewBinding(final AddPersonalDataFragment target, View source) {
        this.target = target;

        target.accountname = Utils.findRequiredViewAsType(source, R.id.pd_add_accountname, "field 'accountname'", TextView.class);
        target.firstname = Utils.findRequiredViewAsType(source, R.id.pd_add_firstname, "field 'firstname'", AnimatedEditText.class);
        target.lastname = Utils.findRequiredViewAsType(source, R.id.pd_add_lastname, "field 'lastname'", AnimatedEditText.class);
        target.streetAndNumber = Utils.findRequiredViewAsType(source, R.id.pd_add_street_number, "field 'streetAndNumber'", AnimatedEditText.class);
        target.postalcode = Utils.findRequiredViewAsType(source, R.id.pd_add_postalcode, "field 'postalcode'", AnimatedEditText.class);
        target.locality = Utils.findRequiredViewAsType(source, R.id.pd_add_locality, "field 'locality'", AnimatedEditText.class);
        target.phone = Utils.findRequiredViewAsType(source, R.id.pd_add_phone, "field 'phone'", AnimatedEditText.class);

        // The birth-date view is both a field and a click target, so it is looked up once and then
        // cast to EditText.
        View openDatePickerView = Utils.findRequiredView(source, R.id.pd_add_birthdate, "field 'birthdate' and method 'openDatePicker'");
        target.birthdate = Utils.castView(openDatePickerView, R.id.pd_add_birthdate, "field 'birthdate'", EditText.class);
        birthdateView = openDatePickerView;
        // DebouncingOnClickListener ignores repeated clicks in quick succession, so a double tap
        // does not open the picker twice.
        birthdateView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.openDatePicker();
            }
        });

        target.phonePrefix = Utils.findRequiredViewAsType(source, R.id.pd_add_phone_prefix, "field 'phonePrefix'", Spinner.class);
        target.birthdateLabel = Utils.findRequiredViewAsType(source, R.id.pd_add_label_birthdate, "field 'birthdateLabel'", TextInputLayout.class);

        View submitPersonalDataView = Utils.findRequiredView(source, R.id.pd_add_submit, "method 'submitData'");
        submitView = submitPersonalDataView;
        submitView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.submitData();
            }
        });
    }

    @Override
    public void unbind() {
        AddPersonalDataFragment target = this.target;
        // A second unbind throws, because the first one nulls target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.accountname = null;
        target.firstname = null;
        target.lastname = null;
        target.streetAndNumber = null;
        target.postalcode = null;
        target.locality = null;
        target.phone = null;
        target.birthdate = null;
        target.phonePrefix = null;
        target.birthdateLabel = null;

        // Removing the listeners drops the views' references to the fragment held through the
        // anonymous listeners.
        birthdateView.setOnClickListener(null);
        birthdateView = null;
        submitView.setOnClickListener(null);
        submitView = null;
    }
}
