/*
 * Holds the address id, name, payment method id and discountable flag for a payment profile
 * request. All four are set once by the constructor and have no accessors in this class.
 */
package com.ixtatia.cynenix.android.models.v9;

public class PaymentProfileRequest {

    private String addressId;
    private String name;
    private final String paymentMethodId;
    private boolean discountable;

    public PaymentProfileRequest(String addressId, String name, String paymentMethodId, boolean discountable) {
        this.addressId = addressId;
        this.name = name;
        this.paymentMethodId = paymentMethodId;
        this.discountable = discountable;
    }
}
