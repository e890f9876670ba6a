/*
 * Lets the user pick why an order is cancelled: two buttons give fixed reasons, and a toggle
 * button reveals a free-text field. Each accepted choice stores a CancelReason and dismisses the
 * dialog. A caller reads the choice afterwards through getReason, which returns null if the dialog
 * closed without a choice.
 */
package com.ixtatia.cynenix.android.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.models.v9.MytaxiCancelationReason;

/**
 * Fragment that is responsible on taking user input about his reason for cancelling an order.
 *
 */
public class MyTaxiCancelOrderDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private EditText etReasonPhrase;
    private View layerOtherReason;
    /**
     * Stays null until one of the reason buttons is accepted.
     */
    private CancelReason reason;

    public static MyTaxiCancelOrderDialogFragment newInstance() {
        return new MyTaxiCancelOrderDialogFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(2131492961, container, false);
        view.findViewById(R.id.btnSendReason).setOnClickListener(this);
        view.findViewById(R.id.btnCancelReason1).setOnClickListener(this);
        view.findViewById(R.id.btnCancelReason2).setOnClickListener(this);
        view.findViewById(R.id.btnCancelOtherReason).setOnClickListener(this);
        etReasonPhrase = (EditText) view.findViewById(R.id.etReasonPhrase);
        layerOtherReason = view.findViewById(R.id.layerOtherReason);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setTitle(2131821890);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btnCancelOtherReason:
                // Toggles the free-text area; any visibility other than GONE, including INVISIBLE,
                // leads to hiding it.
                if (View.GONE == layerOtherReason.getVisibility()) {
                    layerOtherReason.setVisibility(View.VISIBLE);
                } else {
                    layerOtherReason.setVisibility(View.GONE);
                }
                break;

            case R.id.btnSendReason:
                final String reasonPhrase = etReasonPhrase.getText().toString();
                // An empty phrase keeps the dialog open with no reason set; text of only spaces
                // still passes this check.
                if (!reasonPhrase.isEmpty()) {
                    reason = new CancelReason(MytaxiCancelationReason.PASSENGER_OTHER, reasonPhrase);
                    dismiss();
                }
                break;

            case R.id.btnCancelReason1:
                // Fixed reasons carry a null phrase, matching the field documentation.
                reason = new CancelReason(MytaxiCancelationReason.PASSENGER_DRIVER_FARAWAY, null);
                dismiss();
                break;

            case R.id.btnCancelReason2:
                reason = new CancelReason(MytaxiCancelationReason.PASSENGER_NO_DRIVER_MOVEMENT, null);
                dismiss();
                break;
        }
    }

    @Override
    protected void applyStyle() {
        setStyle(1, 0);
    }

    /**
     * Each reason is set before its dismiss() call, so it is already in place when the dialog
     * closes.
     */
    public CancelReason getReason() {
        return reason;
    }

    /**
     * Reason the user chose for cancelling the order.
     */
    public class CancelReason {
        /**
         * Reason phrase entered by the user for a custom reason.
         * It is null for the predefined reasons.
         */
        public String reasonPhrase;

        /**
         * Reason code represents the actual reason as indicated by user.
         */
        public MytaxiCancelationReason reasonCode;


        /**
         * This is an inner, non-static class, so each instance holds a reference to the fragment
         * that created it.
         */
        CancelReason(final MytaxiCancelationReason reasonCode, final String reasonPhrase) {
            this.reasonPhrase = reasonPhrase;
            this.reasonCode = reasonCode;
        }
    }
}
