/*
 * Shows a welcome screen with two buttons: the complete-profile button only shows a short snackbar
 * note, and the later button goes back through the activity's back handling. Only click handlers
 * are bound, with no view fields.
 */
package com.ixtatia.cynenix.android.fragments.email;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.fragments.BaseFragment;

public class EmailresultWelcomeFragment extends BaseFragment {


    @Override
    public int getLayoutId() {
        return 2131492990;
    }

    public static EmailresultWelcomeFragment newInstance() {
        return new EmailresultWelcomeFragment();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @OnClick(R.id.email_result_welcome_complete)
    public void onCompleteProfileClicked() {
        Snackbar.make(getView(), "Not implemented yet", Snackbar.LENGTH_SHORT).show();
    }

    @OnClick(R.id.email_result_welcome_later)
    public void onLaterClick() {
        getActivity().onBackPressed();
    }
}
