/*
 * Host contract for the card form: it receives the built card, then optionally an invoice address.
 */
package com.ixtatia.cynenix.android.fragments.paymentprofile;

import com.ixtatia.cynenix.android.models.v9.Address;
import com.ixtatia.cynenix.android.models.v9.CreditCard;

public interface PaymentProfileController {

    void validate(CreditCard card);

    void setInvoiceAddress(Address address);
}
