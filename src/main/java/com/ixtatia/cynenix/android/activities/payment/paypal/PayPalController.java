/*
 * Registers a PayPal account with the backend in two chained calls. addPaymentMethod wraps the
 * account's nonce in a payment-method request. When the server returns the payment method, its id
 * and the PayPal email go into a payment-profile request sent by addPaymentProfile. Both calls run
 * through ObservableIoTransformer and are tracked in one CompositeDisposable, and their outcomes
 * reach the PaypalListener.
 */
package com.ixtatia.cynenix.android.activities.payment.paypal;

import com.braintreepayments.api.models.PayPalAccountNonce;
import com.ixtatia.cynenix.android.models.v9.BraintreeObject;
import com.ixtatia.cynenix.android.models.v9.PaymentMethodApiRequest;
import com.ixtatia.cynenix.android.models.v9.PaymentProfile;
import com.ixtatia.cynenix.android.models.v9.PaymentProfileRequest;
import com.ixtatia.cynenix.android.networking.services.PayRestAdapter;
import com.ixtatia.cynenix.android.utils.rxutils.ObservableIoTransformer;

import io.reactivex.disposables.CompositeDisposable;

public class PayPalController {

    private final PaypalListener listener;
    /**
     * Holds every running call so unsubscribe can cancel them. Once it is disposed, RxJava
     * disposes anything added to it at once, so no new call can start afterwards.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();
    private final PayRestAdapter payService;

    public PayPalController(final PayRestAdapter payService,
                            final PaypalListener listener) {
        this.payService = payService;
        this.listener = listener;
    }

    public void addPaymentMethod(final PayPalAccountNonce paypal) {
        // The profile request is sent only from the success callback. A failed payment-method call
        // goes to showError, and no profile is created. The new payment method's id ties the
        // profile to it.
        subscriptions.add(payService.addPaymentMethod(buildPaymentMethodRequest(paypal))
                .compose(new ObservableIoTransformer<>())
                .subscribe(paymentMethod -> addPaymentProfile(
                        new PaymentProfileRequest("", paypal.getEmail(), paymentMethod.id, true)
                ), this::showError));
    }

    private void showError(Throwable error) {
        listener.showError(error);
    }

    private PaymentMethodApiRequest buildPaymentMethodRequest(final PayPalAccountNonce paypal) {
        BraintreeObject braintreeObject = new BraintreeObject();
        braintreeObject.setPaymentMethodNonce(paypal.getNonce());
        return new PaymentMethodApiRequest(braintreeObject);
    }

    public void addPaymentProfile(PaymentProfileRequest paymentProfileRequest) {
        subscriptions.add(payService.addPaymentProfile(paymentProfileRequest)
                .compose(new ObservableIoTransformer<>())
                .subscribe(this::onPaymentProfileAdded, this::showError));
    }

    private void onPaymentProfileAdded(PaymentProfile paymentProfile) {
        listener.onPaymentProfileAdded(paymentProfile);
    }

    public void unsubscribe() {
        subscriptions.dispose();
    }
}
