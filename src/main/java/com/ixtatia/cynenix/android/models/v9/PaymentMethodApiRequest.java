/*
 * Wraps a single payment object, set once by the constructor and never exposed by a getter.
 */
package com.ixtatia.cynenix.android.models.v9;

public class PaymentMethodApiRequest {

    private BraintreeObject braintree;

    public PaymentMethodApiRequest(BraintreeObject braintree) {
        this.braintree = braintree;
    }

}
