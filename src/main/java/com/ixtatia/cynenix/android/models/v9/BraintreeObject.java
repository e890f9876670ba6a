/*
 * Holds a payment method nonce that can be set but has no getter.
 */
package com.ixtatia.cynenix.android.models.v9;

@SuppressWarnings("unused")
public class BraintreeObject
{
	private String paymentMethodNonce;

	public void setPaymentMethodNonce(String paymentMethodNonce)
	{
		this.paymentMethodNonce = paymentMethodNonce;
	}
}
