/*
 * Hosts AddPersonalDataFragment and returns its saved data to the caller. Callers start it with
 * createMissingDataIntent, and the fragment reads those extras in onCreate. After a successful
 * save, the fragment calls setResult through AddPersonalDataController, which sends the data back
 * with RESULT_OK and closes the screen.
 */
package com.ixtatia.cynenix.android.activities.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;

import com.ixtatia.cynenix.android.activities.BaseFragmentHostActivity;
import com.ixtatia.cynenix.android.models.v9.PersonalData;

public class AddPersonalDataActivity extends BaseFragmentHostActivity implements AddPersonalDataController {

    public AddPersonalDataFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public Fragment getFragment() {
        fragment = AddPersonalDataFragment.newInstance();
        return fragment;
    }

    @Override
    public int getTitleResId() {
        return 2131822306;
    }

    /**
     * The "required_fields" and "personal_data" keys must match the ones the fragment reads with
     * getSerializableExtra.
     */
    public static Intent createMissingDataIntent(Context context, RequiredFieldsRule.Rule rule, PersonalData personalData) {
        Intent intent = new Intent(context, AddPersonalDataActivity.class);
        intent.putExtra("required_fields", rule);
        intent.putExtra("personal_data", personalData);
        return intent;
    }

    @Override
    public void setResult(PersonalData personalData) {
        Intent intent = new Intent();
        intent.putExtra("personal_data", personalData);
        setResult(RESULT_OK, intent);
        finish();
    }
}
