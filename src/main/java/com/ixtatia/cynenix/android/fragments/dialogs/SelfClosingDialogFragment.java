/*
 * Shows an untitled, translucent dialog with an image and a message, and closes it after a set
 * delay or on any tap. newInstance stores the image resource, message and duration in milliseconds
 * as arguments. onCreateView applies the image and message, and onAttach starts the timer.
 */
package com.ixtatia.cynenix.android.fragments.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;

public class SelfClosingDialogFragment extends BaseDialogFragment {

    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private final Handler handler = new Handler();

    /**
     * Creates a new fragment
     * @param imageResId the image source
     * @param message the message text
     * @param timeOut show duration
     * @return instance
     */
    public static SelfClosingDialogFragment newInstance(int imageResId, String message, int timeOut) {
        final SelfClosingDialogFragment dialogFragment = new SelfClosingDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("drawable", imageResId);
        bundle.putString("message", message);
        bundle.putInt("duration", timeOut);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_self_destroy_no_text, container, false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the content closes the dialog at once, even if the activity
                // state has been saved.
                dismissAllowingStateLoss();
            }
        });
        ((TextView) v.findViewById(R.id.selfclosingdialog_message)).setText(getArguments().getString("message"));
        v.findViewById(R.id.selfclosingdialog_image).setBackgroundResource(getArguments().getInt("drawable"));
        return v;
    }

    @Override
    protected void applyStyle() {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_cynenix_TranslucentBackgroundDialogTheme);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The timer starts on attach, not when the dialog becomes visible. A duration of 0
        // dismisses on the next message loop pass. The isAdded check skips dismissal if the
        // fragment was already removed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        }, getArguments().getInt("duration"));
    }
}
