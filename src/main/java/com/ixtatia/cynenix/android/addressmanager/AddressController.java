/*
 * Callbacks the address list raises for selecting, unlinking, deleting, editing and adding
 * addresses.
 */
package com.ixtatia.cynenix.android.addressmanager;

import com.ixtatia.cynenix.android.models.v9.Address;

public interface AddressController {
    void selectedAddress (Address address);
    void unlinkAddressFromPaymentProfile();
    void deleteAddress (Address address, int itemPos);
    void editAddress(Address address, int itemPos);
    void addAddress();
}
