/*
 * Displays a text chosen by the caller, with a title for the host. newInstance stores both strings
 * in the fragment arguments under "title" and "info", which the framework keeps across recreation;
 * getTitle and onViewCreated read them back from there.
 */
package com.ixtatia.cynenix.android.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;

/**
 * Shows an information text; the title goes to the host's action bar.
 */
public class InfoFragment extends BaseFragment {

    public static InfoFragment newInstance(String title, String info) {
        InfoFragment fragment = new InfoFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("info", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_info;
    }

    @Override
    protected String getTitle() {
        // Returns null if newInstance was given a null title.
        return getArguments().getString("title");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.txtInfo)).setText(getArguments().getString("info"));
    }
}
