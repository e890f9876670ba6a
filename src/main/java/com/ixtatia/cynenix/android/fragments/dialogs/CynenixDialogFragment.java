/*
 * Builds a two-button confirm dialog from resource ids. Builder collects the header drawable and
 * four string ids in a Bundle that build() sets as the arguments; onCreateView reads them back to
 * fill the layout and makes this fragment the click handler of both buttons, and onClick forwards
 * the clicked button's id to the optional ClickListener before dismissing.
 */
package com.ixtatia.cynenix.android.fragments.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;

/**
 * Confirm dialog with a header image, title, message and cancel/OK buttons, shown through the
 * framework FragmentManager. A click reports R.id.action_ok or R.id.action_cancel and closes it.
 */
public class CynenixDialogFragment extends DialogFragment implements View.OnClickListener {

    public interface ClickListener {
        void onClick(DialogFragment dialogFragment, int viewId);
    }

    /**
     * A plain field, not part of the arguments, so after the fragment is recreated it is null and
     * a click only dismisses.
     */
    private ClickListener clickListener;

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no framework title, the layout's own dialog_title view is the only title shown.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_cynenix, container, false);
        // The four text ids must all be set through the Builder: getInt returns 0 for a missing
        // key, and setText cannot load resource id 0.
        Bundle args = getArguments();
        ((ImageView) view.findViewById(R.id.dialog_header_image)).setImageResource(args.getInt("headerImage"));
        ((TextView) view.findViewById(R.id.dialog_title)).setText(args.getInt("title"));
        ((TextView) view.findViewById(R.id.dialog_message)).setText(args.getInt("message"));
        TextView ok = (TextView) view.findViewById(R.id.action_ok);
        ok.setText(args.getInt("okText"));
        ok.setOnClickListener(this);
        TextView cancel = (TextView) view.findViewById(R.id.action_cancel);
        cancel.setText(args.getInt("cancelText"));
        cancel.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            // The listener runs before dismiss(), so it can still use the fragment; viewId is
            // action_ok or action_cancel because only those two views use this handler.
            clickListener.onClick(this, view.getId());
        }
        dismiss();
    }

    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder headerImage(int drawableResId) {
            args.putInt("headerImage", drawableResId);
            return this;
        }

        public Builder title(int stringResId) {
            args.putInt("title", stringResId);
            return this;
        }

        public Builder message(int stringResId) {
            args.putInt("message", stringResId);
            return this;
        }

        public Builder okText(int stringResId) {
            args.putInt("okText", stringResId);
            return this;
        }

        public Builder cancelText(int stringResId) {
            args.putInt("cancelText", stringResId);
            return this;
        }

        public CynenixDialogFragment build() {
            CynenixDialogFragment fragment = new CynenixDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
