/*
 * Callbacks through which PayPalController reports a created payment profile or any failure.
 */
package com.ixtatia.cynenix.android.activities.payment.paypal;

import com.ixtatia.cynenix.android.models.v9.PaymentProfile;

public interface PaypalListener {

    void showError(Throwable error);

    void onPaymentProfileAdded(PaymentProfile paymentProfile);
}
