/*
 * Shows a translucent, untitled progress dialog with an optional text. When a provider id is
 * given, it plays that provider's animation in a TripsLoadingView; otherwise it shows a plain
 * progress bar. newInstance stores both values as arguments, onCreate reads them, and
 * onViewCreated applies them.
 */
package com.ixtatia.cynenix.android.fragments.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.views.TripsLoadingView;
import com.google.common.base.Strings;

public class ProgressDialogFragment extends BaseDialogFragment {

    private int textId;
    private String providerId;
    private TextView textView;

    public static ProgressDialogFragment newInstance(int textId, String providerId) {
        final ProgressDialogFragment dialogFragment = new ProgressDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ARG_TEXT_ID", textId);
        bundle.putString("ARG_PROVIDER_ID", providerId);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textId = getArguments().getInt("ARG_TEXT_ID");
        providerId = getArguments().getString("ARG_PROVIDER_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_progress, container, false);
        textView = (TextView) v.findViewById(R.id.dialog_progress_text);
        return v;
    }

    @Override
    protected void applyStyle() {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_cynenix_TranslucentBackgroundDialogTheme);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A textId of 0, which is also what getInt returns when the key is missing, leaves the
        // text view as the layout defines it.
        if(textId > 0) {
            textView.setText(textId);
            textView.setVisibility(View.VISIBLE);
        }
        // A null or empty provider id falls back to the generic progress bar. Any other value,
        // such as "nextbike", is handed to the loading view to pick its animation.
        if(Strings.isNullOrEmpty(providerId)) {
            view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        } else {
            TripsLoadingView loadingView = (TripsLoadingView) view.findViewById(R.id.dialog_progress_progress);
            loadingView.showAnimation(providerId);
            loadingView.setVisibility(View.VISIBLE);
        }
    }
}
