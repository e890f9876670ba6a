/*
 * Shows a screen with a single update button that sends the user to this app's page in a store
 * app. onViewCreated binds the layout with ButterKnife, which also wires the @OnClick handler to
 * the button.
 */
package com.ixtatia.cynenix.android.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixtatia.cynenix.android.R;

/**
 * Forced-update screen: its only action opens this app's store listing.
 */
public class UpdateFragment extends BaseFragment {

    @BindView(R.id.btn_update_app)
    Button btnUpdateApp;

    public static UpdateFragment newInstance() {
        return new UpdateFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_update;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this bind call btnUpdateApp stays null and onUpdateClick is never attached to
        // the button.
        ButterKnife.bind(this, view);
    }

    @OnClick(R.id.btn_update_app)
    public void onUpdateClick() {
        try {
            // The package name is read from the activity at click time, so the link matches the id
            // of the app that is running.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
        } catch (ActivityNotFoundException e) {
            // No app on this device can open the store listing.
        }
    }
}
