/*
 * Dialog that lists addresses in a RecyclerView backed by PaymentAddressAdapter. The arguments
 * carry the list and the linked id, and onCreate builds the adapter from them, casting the host to
 * AddressController, which throws ClassCastException if the host does not implement it. Rows can
 * be swiped through SimpleItemTouchHelperCallback. addAddress, editAddress and deleteAddress
 * change adapter rows, and the two linked methods switch the highlight on or off.
 */
package com.ixtatia.cynenix.android.addressmanager;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.adapters.SimpleItemTouchHelperCallback;
import com.ixtatia.cynenix.android.models.v9.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's addresses for a payment profile, with the linked one highlighted. Choices go to the
 * host activity, which must implement {@link AddressController}; the host reports the results
 * back through the methods below.
 */
public class AddressDialogFragment extends DialogFragment {

    @BindView(R.id.address_list)
    RecyclerView recyclerView;

    private PaymentAddressAdapter adapter;

    /**
     * @param linkedAddressId id of the address linked to the profile, or null
     */
    public static AddressDialogFragment newInstance(List<Address> addresses, String linkedAddressId) {
        AddressDialogFragment fragment = new AddressDialogFragment();
        Bundle args = new Bundle();
        // Copied into an ArrayList because putSerializable needs a Serializable and a List need
        // not be one. A null list throws here.
        args.putSerializable("addresses", new ArrayList<>(addresses));
        args.putString("linked_address_id", linkedAddressId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created in onCreate rather than onCreateView, so it and its selection
        // outlive recreated views for as long as the fragment lives.
        adapter = new PaymentAddressAdapter((ArrayList<Address>) getArguments().getSerializable("addresses"),
                (AddressController) getActivity());
        String linkedAddressId = getArguments().getString("linked_address_id");
        // Without a linked id nothing is selected, and the linked flag keeps whatever default the
        // adapter has.
        if (linkedAddressId != null) {
            adapter.selectAddressById(linkedAddressId);
            adapter.setSuccessFullyLinked(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address_dialog, container, false);
        ButterKnife.bind(this, view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // A new touch helper is attached to each view that is created, since the RecyclerView is
        // new each time.
        new ItemTouchHelper(new SimpleItemTouchHelperCallback(adapter, getActivity())).attachToRecyclerView(recyclerView);
        return view;
    }

    @OnClick(R.id.address_new)
    void startAddressActivity() {
        ((AddressController) getActivity()).addAddress();
    }

    public void addAddress(Address address) {
        adapter.addNewAddress(address);
    }

    /**
     * position is an index into the adapter's list as it stands now.
     */
    public void editAddress(Address address, Integer position) {
        adapter.editAddress(address, position);
    }

    public void deleteAddress(int position) {
        adapter.removeAddress(position);
    }

    /**
     * Redraws the rows, e.g. to bring back a row swiped away when its deletion was declined.
     */
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    public void successfullyLinked() {
        adapter.setSuccessFullyLinked(true);
    }

    public void successfullyUnlinked() {
        adapter.setSuccessFullyLinked(false);
    }
}
