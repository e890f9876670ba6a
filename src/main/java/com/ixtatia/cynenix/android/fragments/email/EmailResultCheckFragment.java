/*
 * Shows the result screen after an email step. On view creation it fills in the last successfully
 * used email from stored preferences, picks the title and body texts from the "evt" extra of the
 * starting activity's intent, and starts a one-off animation of the rocket image. The check button
 * hands over to EmailClientHelper to list email apps. All three steps touch bound fields, so they
 * must run after ButterKnife.bind.
 */
package com.ixtatia.cynenix.android.fragments.email;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.fragments.BaseFragment;
import com.ixtatia.cynenix.android.sharedpreferences.UserPreferences;
import com.ixtatia.cynenix.android.utils.EmailClientHelper;
import com.ixtatia.cynenix.android.utils.UIUtils;

public class EmailResultCheckFragment extends BaseFragment {

    @BindView(R.id.email_result_email)
    TextView textViewUsedEmail;
    @BindView(R.id.email_result_rocket)
    ImageView imgRocket;
    @BindView(R.id.email_result_text)
    TextView textViewEmailText;
    @BindView(R.id.email_result_title)
    TextView textViewTitle;
    private UserPreferences preferences;
    private String state = "";

    @Override
    public int getLayoutId() {
        return 2131492988;
    }

    public static EmailResultCheckFragment newInstance() {
        return new EmailResultCheckFragment();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        showEmail();
        handleState();
        animateRocket();
    }

    private void animateRocket() {
        // Horizontal target offset in pixels: half the screen width minus the rocket's width. With
        // a 1080 px screen and a 200 px image, left is 540 - 200 = 340, so the image slides 340 px
        // right while rising 20 dp. It starts after 300 ms, lasts 2 s and slows sharply toward the
        // end.
        int left = UIUtils.getScreenWidth(getActivity()) / 2 - imgRocket.getWidth();
        ViewCompat.animate(imgRocket)
                .translationY(UIUtils.dipToPx(getContext(), -20))
                .translationX(left)
                .setStartDelay(300)
                .setDuration(2000)
                .setInterpolator(new DecelerateInterpolator(3f))
                .start();
    }

    /**
     * Reads the "evt" extra of the starting intent
     * and shows the texts for that state.
     */
    private void handleState() {
        state = getActivity().getIntent().getStringExtra("evt");
        // A missing "evt" extra makes this switch throw NullPointerException. Values other than
        // the three listed leave the title and body texts unchanged.
        switch (state) {
            case "login":
                onLogin();
                break;
            case "reg":
                onRegister();
                break;
            case "not_verified":
                onNotVerified();
                break;
        }
    }

    private void onNotVerified() {
        textViewTitle.setText(2131821819);
        textViewEmailText.setText(2131821820);
    }

    private void onRegister() {
        textViewTitle.setText(2131821825);
        textViewEmailText.setText(2131821824);
    }

    private void onLogin() {
        textViewTitle.setText(2131821817);
        textViewEmailText.setText(2131821816);
    }


    private void showEmail() {
        // getPrefs creates the preferences on its first call and caches them, so the second call
        // here reuses the same object.
        if (getPrefs() != null) {
            textViewUsedEmail.setText(getPrefs().getLastSuccessfulEmail());
        }
    }

    @OnClick(R.id.email_result_check)
    public void openEmailClient() {
        EmailClientHelper.showEmailClientList(getActivity());
    }

    private UserPreferences getPrefs() {
        if (preferences == null) {
            preferences = new UserPreferences(getActivity());
        }
        return preferences;
    }

}
