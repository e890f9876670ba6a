/*
 * Shows the signed-in user's personal data and lets them edit it or set a PIN. On creation it
 * loads the personal data and the PIN status at the same time, merges both streams and routes each
 * result by its type. Personal data fills the text views, and the PIN status shows or hides the
 * set-PIN section. Editing and PIN creation happen in other activities, whose results come back
 * through onActivityResult under request codes 100 and 36. All subscriptions sit in one
 * CompositeDisposable that is disposed in onDestroy, and the progress bar stays visible until a
 * first name is shown, which onRestart uses to close a screen that never got data.
 */
package com.ixtatia.cynenix.android.activities.user;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.ActionBarBaseActivity;
import com.ixtatia.cynenix.android.activities.CreatePinActivity;
import com.ixtatia.cynenix.android.models.user.Pin;
import com.ixtatia.cynenix.android.models.user.PinResponse;
import com.ixtatia.cynenix.android.models.v9.PersonalData;
import com.ixtatia.cynenix.android.models.v9.PrivateAddress;
import com.ixtatia.cynenix.android.utils.I18n;
import com.ixtatia.cynenix.android.utils.LogUtil;
import com.ixtatia.cynenix.android.utils.rxutils.ObservableIoTransformer;
import com.cynenix.account.AccountManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class PersonalDataActivity
        extends ActionBarBaseActivity
{
    /**
     * Assigned from the layout by PersonalDataActivity_ViewBinding when ButterKnife.bind runs in
     * onCreate, and null before that.
     */
    @BindView(R.id.personal_data_wrapper)
    ViewGroup dataGroup;
    @BindView(R.id.pd_pin_wrapper)
    ViewGroup pinWrapper;
    @BindView(R.id.personal_data_loading)
    ProgressBar progressBar;
    @BindView(R.id.personal_data_name)
    TextView tvName;
    @BindView(R.id.personal_data_email)
    TextView tvEmail;
    @BindView(R.id.personal_data_phone)
    TextView tvPhone;
    @BindView(R.id.personal_data_birthday)
    TextView tvBirthday;
    @BindView(R.id.personal_data_private_name)
    TextView tvPrivName;
    @BindView(R.id.personal_data_street)
    TextView tvStreet;
    @BindView(R.id.personal_data_zip_locality)
    TextView tvZipLocality;

    /**
     * Holds both the load subscription and the set-PIN subscription so that onDestroy can cancel
     * them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The last data shown, which stays null until the first PersonalData arrives. It is handed to
     * the edit screen and checked by onRestart, and it may still be null if edit is tapped before
     * loading finishes.
     */
    private PersonalData personalData = null;

    public static Intent createIntent(Context context)
    {
        return new Intent(context, PersonalDataActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Views must be bound before getPersonalData runs, because showLoading touches progressBar
        // right away.
        ButterKnife.bind(this);
        setupActionBar();
        getPersonalData();
        setContainerView(findViewById(R.id.scv_personal_data));
    }

    /**
     * Shows the set-PIN section only when the server reports that the user has no PIN, and hides
     * it otherwise.
     */
    private void showPinButton(PinResponse pinResponse)
    {
        if(!pinResponse.hasPin())
        {
            pinWrapper.setVisibility(View.VISIBLE);
        }
        else
        {
            pinWrapper.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.personal_data_setpin)
    public void startPinCreation()
    {
        Intent i = CreatePinActivity.createIntent(this);
        // Request code 36 is the one onActivityResult routes to setPinForUser.
        startActivityForResult(i, 36);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // The progress bar is hidden only once a non-empty first name has been shown. If it is
        // still visible here and no data has arrived, the load failed or never completed, so the
        // screen is closed rather than shown half-empty.
        if(progressBar.getVisibility() == View.VISIBLE && personalData == null)
        {
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Sets the container again if it is missing, then registers this activity class with it on
        // every resume.
        if(getContainerView() == null)
        {
            setContainerView(findViewById(R.id.scv_personal_data));
        }
        CynenixApp.Companion.setCurrentViewClass(getContainerView(), PersonalDataActivity.class);
    }

    private void getPersonalData()
    {
        showLoading();
        // Both requests run at once and emit into one stream in whatever order they finish, and
        // the subscriber tells the results apart by type. The retryWhen handler maps each error
        // straight back to an error, so the first failure from either request ends the stream and
        // reaches showError without a retry.
        disposables.add(Observable.merge( getCynenixClassicSdk().invoke().getUserService().getPersonalData(),getCynenixClassicSdk().invoke().getUserService().hasPin())
                .compose(new ObservableIoTransformer<>())
                .retryWhen(x-> x.flatMap(Observable::error))
                .subscribe(x-> {
                    if(x instanceof PersonalData)
                    {
                        showData((PersonalData)x);
                    }
                    if(x instanceof PinResponse)
                    {
                        showPinButton((PinResponse)x);
                    }
                },this::showError));

    }

    /**
     * Logs the failure but neither hides the progress bar nor closes the screen, so onRestart can
     * still detect that the load did not complete.
     */
    private void showError(Throwable throwable)
    {
        if(throwable != null)
        {
            LogUtil.logException(throwable);
        }
        boolean aborted = false;
        if(throwable instanceof OperationCanceledException)
        {
            aborted = true;
        }
    }

    private void hideLoading()
    {
        progressBar.setVisibility(View.GONE);
    }

    private void showLoading()
    {
        progressBar.setVisibility(View.VISIBLE);
    }


    private void showData(PersonalData personalData)
    {
        // The data is stored first because fillTextViews reads the field rather than taking a
        // parameter.
        this.personalData = personalData;
        fillTextViews();
    }

    /**
     * Each block only sets text and shows its view, and none hides a view. When showData runs
     * again with a value now missing, that view keeps its earlier text; only the street is
     * cleared.
     */
    private void fillTextViews()
    {
        // A non-empty first name is the only thing that hides the loading bar.
        if( personalData.getFirstname() != null && personalData.getFirstname().length() > 0)
        {
            tvName.setText(personalData.getFirstname());
            tvName.setVisibility(View.VISIBLE);
            hideLoading();
        }
        // With a last name, it is appended after a space, e.g. first "Ana" and last "Lee" give
        // "Ana Lee". Without one, the data group stays hidden and the edit screen opens at once
        // with all fields required, returning through request code 100.
        if( personalData.getLastname() != null && personalData.getLastname().length() > 0)
        {
            tvName.append(" " + personalData.getLastname());
            dataGroup.setVisibility(View.VISIBLE);
        } else
        {
            Intent i = AddPersonalDataActivity.createMissingDataIntent(this, RequiredFieldsRule.Rule.ALL, personalData);
            startActivityForResult(i, 100);
        }

        // The email comes from the account manager's user info, not from the personal data.
        AccountManager instance = getAccountManager().invoke();

        if (instance.getUserInfo() != null) {
            tvEmail.setText(instance.getUserInfo().email);
            tvEmail.setVisibility(View.VISIBLE);
        }

        if( personalData.getBirthDate() != null && personalData.getBirthDate().length() > 0)
        {
            // Builds the localized label, then a colon and a space, then the date as formatted by
            // I18n.
            String bday = getString(R.string.personal_data_birthday) + ": ";
            bday += I18n.formatDateString(personalData.getBirthDate(), this);
            tvBirthday.setText(bday);
            tvBirthday.setVisibility(View.VISIBLE);
        }

        if( personalData.getPhoneNumber() != null && personalData.getPhoneNumber().length() > 0 )
        {
            tvPhone.setText(personalData.getPhoneNumber());
            tvPhone.setVisibility(View.VISIBLE);
        }

        PrivateAddress privAddress = personalData.getPrivateAddress();
        if( privAddress != null)
        {
            // Both postal code and city must be present, e.g. postal code "1234" and city "Town"
            // give "1234 Town".
            if( privAddress.getCity() != null && privAddress.getPostalCode() != null)
            {
                String zipLoc = privAddress.getPostalCode() + " " + privAddress.getCity();
                tvZipLocality.setText(zipLoc);
                tvZipLocality.setVisibility(View.VISIBLE);
            }
            if( privAddress.getStreetAddress() != null)
            {
                tvStreet.setText(privAddress.getStreetAddress());
                tvStreet.setVisibility(View.VISIBLE);
            }
            else
            {
                tvStreet.setText("");
            }
            if( privAddress.getExtendedAddress() != null && privAddress.getExtendedAddress().length() > 0 )
            {
                // Appended as a second line under the street. If there is no street, the view's
                // previous text has been cleared first.
                tvStreet.append("\n" + privAddress.getExtendedAddress());
            }
        }
    }

    @OnClick(R.id.personal_data_edit)
    public void edit()
    {
        // Uses the same intent and request code as the missing-last-name case in fillTextViews.
        Intent i = AddPersonalDataActivity.createMissingDataIntent(this, RequiredFieldsRule.Rule.ALL, personalData);
        startActivityForResult(i, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode)
        {
            case 100:
            {
                // Data returned under the "personal_data" extra replaces what is shown. A missing
                // intent or extra leaves the screen as it was.
                if( data != null && data.getSerializableExtra("personal_data") != null)
                {
                    showData((PersonalData) data.getSerializableExtra("personal_data"));
                }
                break;
            }
            case 36:
            {
                // setPinForUser itself skips a null intent, so a PIN screen that returns no data
                // changes nothing.
                setPinForUser(data);
                break;
            }
        }

    }

    /**
     * Reads the PIN string from the "cynenix_pin" extra, converts it to an int for the Pin model
     * and sends it on an IO thread. The set-PIN section is hidden on the main thread once the
     * server answers successfully.
     */
    private void setPinForUser(Intent data)
    {
        if(data != null && data.getStringExtra("cynenix_pin") != null)
        {
            int pinInt = Integer.valueOf(data.getStringExtra("cynenix_pin"));
            Pin pin = new Pin(pinInt);
            disposables.add(getCynenixClassicSdk().invoke().getUserService().setPin(pin)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe( pinResponse -> {
                        pinWrapper.setVisibility(View.GONE);
                    }, this::showError));
        }
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancels any load or set-PIN request still running, so their callbacks never touch the
        // views of a destroyed activity.
        if(disposables != null)
        {
            disposables.dispose();
        }
    }

    /**
     * These overrides give the base activity this screen's layout, title string and toolbar id.
     */
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_personal_data;
    }

    @Override
    public int getTitleResId()
    {
        return R.string.menu_personal_data;
    }

    @Override
    protected int getToolbarID()
    {
        return R.id.toolbar;
    }
}
