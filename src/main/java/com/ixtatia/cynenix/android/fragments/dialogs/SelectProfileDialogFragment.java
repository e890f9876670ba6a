/*
 * Lists payment profiles by name and reports the chosen profile's id to the hosting activity, then
 * closes itself. The profiles are passed as a Parcelable list argument and read back in onCreate.
 * The activity must implement SelectProfileListener, because onAttach casts it to that type.
 */
package com.ixtatia.cynenix.android.fragments.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixtatia.miniguava.Collections3;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.models.v9.PaymentProfile;

import java.util.ArrayList;
import java.util.List;

public class SelectProfileDialogFragment extends BaseDialogFragment {

    private List<PaymentProfile> paymentProfileList;
    private SelectProfileListener listener;

    public static SelectProfileDialogFragment newInstance(ArrayList<PaymentProfile> paymentProfile) {
        final SelectProfileDialogFragment fragment = new SelectProfileDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("PARAM_PROFILES", paymentProfile);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paymentProfileList = getArguments().getParcelableArrayList("PARAM_PROFILES");
    }

    @Override
    protected void applyStyle() {
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the hosting activity does not implement
        // SelectProfileListener.
        listener = (SelectProfileListener)activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_profile_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ListView list = (ListView) view.findViewById(R.id.profiles_list);
        // Rows show only profile names; a click is mapped back by position into
        // paymentProfileList, so row i must correspond to profile i.
        list.setAdapter(new ArrayAdapter(getContext(), R.layout.item_dialog_profile_row_textlabel, getItems(paymentProfileList)));
        list.setOnItemClickListener((parent, view1, position, id) -> {
            listener.onPaymentSelected(paymentProfileList.get(position).id);
            // Allows dismissal even if the activity's state has already been saved, avoiding the
            // exception that dismiss would throw then.
            dismissAllowingStateLoss();
        });
    }

    /**
     * Turns each profile into its name for the adapter rows.
     */
    private List<String> getItems(List<PaymentProfile> paymentProfileList) {
        return Collections3.transform(paymentProfileList, input -> input.name);
    }

    /**
     * Implemented by the hosting activity; receives the id of the profile that was tapped.
     */
    public interface SelectProfileListener {
        void onPaymentSelected(String id);
    }
}
