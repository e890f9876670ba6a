/*
 * Lists addresses in a RecyclerView, tracks one selected index and forwards user actions to an
 * AddressController. Rows are drawn by AddressViewHolder, which reads the adapter's selection and
 * link flag to highlight only the selected row. Taps on a row go back to the adapter's select,
 * unlink and edit methods. The add, edit and remove methods change the list, keep selectedPosition
 * on the intended entry and notify the view. onItemDismiss leaves the list unchanged and only
 * reports the entry to the controller.
 */
package com.ixtatia.cynenix.android.addressmanager;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.adapters.ItemTouchHelperAdapter;
import com.ixtatia.cynenix.android.models.v9.Address;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

public class PaymentAddressAdapter extends RecyclerView.Adapter<PaymentAddressAdapter.AddressViewHolder> implements ItemTouchHelperAdapter {

    /**
     * The list passed in is stored without copying, so the caller and this adapter see the same
     * changes.
     */
    private final List<Address> addressList;
    /**
     * Index into addressList; it defaults to 0 and is never range-checked, so getSelectedAddress
     * needs a non-empty list.
     */
    private int selectedPosition = 0;
    /**
     * No row is highlighted while this is false, whatever selectedPosition holds.
     */
    private boolean successfullyLinked = false;
    protected final AddressController controller;

    public PaymentAddressAdapter(ArrayList<Address> addressList, AddressController controller) {
        this.addressList = addressList;
        this.controller = controller;
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AddressViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_press_address_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        holder.bind(addressList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return addressList.size();
    }

    /**
     * Marks the entry as linked and reports it to the controller, but does not redraw any rows;
     * callers notify the view themselves.
     */
    public void selectAddressByPosition(int position) {
        selectedPosition = position;
        successfullyLinked = true;
        controller.selectedAddress(getSelectedAddress());
    }

    @Override
    public void onItemDismiss(int position) {
        controller.deleteAddress(addressList.get(position), position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {}

    public void unlinkAddressFromPaymentProfile() {
        controller.unlinkAddressFromPaymentProfile();
    }

    /**
     * Compares each stored id with equals, so every address in the list needs a non-null id. When
     * nothing matches, it returns 0 and leaves the selection unchanged; it never sets the link
     * flag or calls the controller.
     */
    public int selectAddressById(String addressId) {
        for (int i = 0; i < addressList.size(); i++) {
            if (addressList.get(i).getId().equals(addressId)) {
                selectedPosition = i;
                return i;
            }
        }
        return 0;
    }

    private boolean isSelected(int position) {
        return position == selectedPosition;
    }

    private Address getSelectedAddress() {
        return addressList.get(selectedPosition);
    }

    /**
     * Appends the address and selects it: with two entries, the new one lands at index 2 and
     * becomes the selection reported to the controller.
     */
    public void addNewAddress(Address address) {
        addressList.add(address);
        notifyItemInserted(addressList.size() - 1);
        selectAddressByPosition(addressList.size() - 1);
    }

    /**
     * Replacing the selected entry selects it again, so the controller receives the new object.
     */
    public void editAddress(Address address, Integer position) {
        addressList.set(position, address);
        if (position == selectedPosition) {
            selectAddressByPosition(position);
        }
        notifyItemChanged(position);
    }

    /**
     * Redraws every row, since each row's highlight depends on this flag.
     */
    public void setSuccessFullyLinked(boolean successFullyLinked) {
        this.successfullyLinked = successFullyLinked;
        notifyDataSetChanged();
    }

    private void editAddress(int position) {
        controller.editAddress(addressList.get(position), Integer.valueOf(position));
    }

    /**
     * With the selection at 3, removing 1 (or 0) moves it to 2. Removing the selected entry selects
     * whatever now sits at that index, or the new last entry if it was the last.
     */
    public void removeAddress(int position) {
        addressList.remove(position);
        // No re-selection happens when index 0 is removed or when one entry is left. For example,
        // with three entries and the selection at 0, removing 0 keeps selectedPosition at 0, which
        // is now the former second entry, without telling the controller.
        if(!(getItemCount() == 1) && position != 0) {
                if (position == selectedPosition) {
                    selectAddressByPosition(Math.min(position, getItemCount() - 1));
                }
        }
        if (position < selectedPosition) { //correction to select the address laying above
            selectedPosition = selectedPosition - 1;
        }
        notifyDataSetChanged();
    }

    //------- View holder

    final static class AddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private final PaymentAddressAdapter adapter;

        @BindView(R.id.address_item_wrapper)
        ViewGroup wrapper;

        @BindView(R.id.address_item_checked)
        CheckBox checkbox;

        @BindView(R.id.address_item_edit)
        ImageButton editButton;

        @BindView(R.id.address_item_street_address)
        TextView streetAddress;

        @BindView(R.id.address_item_postalcode_locality)
        TextView zipLocality;

        @BindView(R.id.adress_item_layout)
        ViewGroup addressLayout;

        private int position;

        /**
         * Fields are bound before listeners are attached because they are null until then; a long
         * press on any of the three views opens the editor.
         */
        public AddressViewHolder(PaymentAddressAdapter adapter, View view) {
            super(view);
            ButterKnife.bind(this, view);
            wrapper.setOnClickListener(this);
            editButton.setOnClickListener(this);
            addressLayout.setOnLongClickListener(this);
            editButton.setOnLongClickListener(this);
            wrapper.setOnLongClickListener(this);

            this.adapter = adapter;
        }

        /**
         * Stores the position for the click handlers; a company name is shown before the street,
         * joined by a middle dot.
         */
        public void bind(Address address, int position) {
            this.position = position;

            if(!Strings.isNullOrEmpty(address.getCompany())){
                streetAddress.setText(String.format("%s \u00b7 %s", address.getCompany(), address.getStreetAddress()));
            }else {
                streetAddress.setText(address.getStreetAddress());
            }
            zipLocality.setText(String.format("%s, %s", address.getPostalCode(), address.getLocality()));

            // Both conditions are needed, so a selected row stays plain while the link flag is
            // false.
            if (adapter.successfullyLinked && adapter.isSelected(position)) {
                addressLayout.setBackgroundColor(ContextCompat.getColor(addressLayout.getContext(), R.color.lightblue));
                checkbox.setChecked(true);
            } else {
                addressLayout.setBackground(null);
                checkbox.setChecked(false);
            }
        }

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.address_item_edit:
                    adapter.editAddress(position);
                    break;
                case R.id.address_item_wrapper:
                    // The checkbox is flipped first and its new state decides the action: checked
                    // selects this row, and unchecked asks the controller to unlink.
                    checkbox.setChecked(!checkbox.isChecked());
                    if (checkbox.isChecked()) {
                        adapter.selectAddressByPosition(position);
                    } else {
                        adapter.unlinkAddressFromPaymentProfile();
                    }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so onClick does not fire as well on release.
            adapter.editAddress(position);
            return true;
        }
    }
}
