/*
 * Handles an email result screen whose content depends on the "evt" extra of the starting intent.
 * For "reg" it replaces the body text. For "login" it asks the user service to send a new login
 * mail, unless the account manager reports a logged-in user, in which case it leaves the screen
 * through back navigation. A failed send ends in a toast shown on the UI thread, and the button
 * opens a list of email apps.
 */
package com.ixtatia.cynenix.android.fragments.email;

import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.app.Activity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.fragments.BaseFragment;
import com.ixtatia.cynenix.android.models.user.EmailRequest;
import com.ixtatia.cynenix.android.sharedpreferences.UserPreferences;
import com.ixtatia.cynenix.android.utils.EmailClientHelper;

import io.reactivex.schedulers.Schedulers;

public class EmailResultInvalidFragment extends BaseFragment {
    private final String TAB_POS = "tab_pos";
    private UserPreferences preferences;


    @BindView(R.id.email_result_text)
    TextView textView;
    private String state = "";

    @Override
    public int getLayoutId() {
        return 2131492989;
    }

    public static EmailResultInvalidFragment newInstance() {
        return new EmailResultInvalidFragment();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        handleState();
    }

    /**
     * Reads the "evt" extra of the starting intent
     * and handles that state.
     */
    private void handleState() {
        state = getActivity().getIntent().getStringExtra("evt");
        // "evt" must be present, since switching on null throws NullPointerException. Other values
        // change nothing.
        switch (state) {
            case "login":
                onLogin();
                break;
            case "reg":
                onRegister();
                break;
        }
    }

    private void onRegister() {
        textView.setText(getString(2131821815));
    }

    private void onLogin() {
        // A logged-in user is sent back instead of getting another mail. When the mail is sent,
        // the success callback does nothing, so the screen stays as it is.
        if (!getAccountManager().invoke().isLoggedIn()) {
            EmailRequest emailRequest = new EmailRequest(getPrefs().getLastSuccessfulEmail(),
                    Settings.Secure.getString(CynenixApp.Companion.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            // Sent on the io scheduler with the last successful email and the device's ANDROID_ID.
            // A failure goes to showError.
            getCynenixClassicSdk().invoke().getUserService().requestNewLoginMail(emailRequest).subscribeOn(Schedulers.io()).subscribe(emailSent -> {
            }, this::showError);
        } else {
            getActivity().onBackPressed();
        }
    }

    private void showError(Throwable throwable) {
        // Errors are reported to the user on the UI thread.
        Activity activity = getActivity();
        // The fragment may be detached by the time the request fails, so getActivity can return
        // null and the toast is skipped.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> Toast.makeText(activity, "The login mail could not be sent. Please try again.", Toast.LENGTH_LONG).show());
    }


    @OnClick(R.id.email_result_invalid_open)
    public void openEmailClient() {
        EmailClientHelper.showEmailClientList(getActivity());
    }


    /**
     * Created on first use and reused afterwards.
     */
    private UserPreferences getPrefs() {
        if (preferences == null) {
            preferences = new UserPreferences(getActivity());
        }
        return preferences;
    }

}
