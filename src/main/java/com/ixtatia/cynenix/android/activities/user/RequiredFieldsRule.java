/*
 * Maps a Rule to the layout view ids that count as required fields on the add-personal-data form.
 */
package com.ixtatia.cynenix.android.activities.user;

import com.ixtatia.cynenix.android.R;

import java.io.Serializable;

public class RequiredFieldsRule implements Serializable {

    public enum Rule {
        HVV,
        ALL
    }

    /**
     * ALL and any value without its own case fall through to the full list. A null rule throws a
     * NullPointerException from the switch.
     */
    public static int[] getRequiredFields(Rule rule) {
        switch(rule) {
            case HVV: {
                return getHVVfields();
            }
            case ALL:
            default:
                return getAllFields();
        }
    }

    /**
     * HVV requires the names, the birth date, the phone prefix, and the labels for the prefix and
     * birth date. ALL adds street and number, postal code, locality and phone. Each call builds a
     * new array, so callers may change it freely.
     */
    private static int[] getHVVfields() {
        return new int[]{
                R.id.pd_add_firstname,
                R.id.pd_add_lastname,
                R.id.pd_add_birthdate,
                R.id.pd_add_phone_prefix,
                R.id.pd_add_label_phone_prefix,
                R.id.pd_add_label_birthdate
        };
    }

    private static int[] getAllFields    () {
        return new int[]{
                R.id.pd_add_firstname,
                R.id.pd_add_lastname,
                R.id.pd_add_street_number,
                R.id.pd_add_postalcode,
                R.id.pd_add_locality,
                R.id.pd_add_phone,
                R.id.pd_add_birthdate,
                R.id.pd_add_phone_prefix,
                R.id.pd_add_label_phone_prefix,
                R.id.pd_add_label_birthdate
        };
    }

}
