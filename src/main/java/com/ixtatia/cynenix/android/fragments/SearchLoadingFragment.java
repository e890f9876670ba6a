/*
 * Shows the trip-search loading screen: an optional message from the "message" argument, and a
 * loading animation for the provider named in the "provider" argument, or "all" when no arguments
 * or no provider are given.
 */
package com.ixtatia.cynenix.android.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.views.TripsLoadingView;

public class SearchLoadingFragment extends BaseFragment {

    public static SearchLoadingFragment newInstance() {
        return new SearchLoadingFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TripsLoadingView loadingView = (TripsLoadingView) view.findViewById(R.id.loadingView);
        String provider = "all";
        if (getArguments() != null) {
            String message = getArguments().getString("message");
            if (message != null) {
                TextView loadingMessage = (TextView) view.findViewById(R.id.loading_message);
                loadingMessage.setText(message);
            }

            provider = getProvider(getArguments());
        }
        loadingView.showAnimation(provider);
    }

    /**
     * A missing "provider" entry falls back to "all", the same value onViewCreated uses when there
     * are no arguments at all.
     */
    private String getProvider(Bundle args) {
        String values = args.getString("provider");

        if (values == null) {
            return "all";
        }
        return values;
    }

    @Override
    public int getLayoutId() {
        return 2131493022;
    }
}
