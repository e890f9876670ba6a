package com.ixtatia.cynenix.android.models.moshiadapters

import com.ixtatia.cynenix.android.models.v9.AbstractPaymentMethod
import com.ixtatia.cynenix.android.models.v9.CreditCardMethod
import com.ixtatia.cynenix.android.models.v9.PayPalMethod
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class PaymentMethodAdapter {

    /**
     * The subclass is chosen from type. A missing or unrecognised type returns null instead of
     * throwing.
     */
    @FromJson
    fun fromJson(paymentMethod: PaymentMethodJson): AbstractPaymentMethod? =
            when (paymentMethod.type) {
                AbstractPaymentMethod.Type.PayPalAccount -> PayPalMethod(paymentMethod.id, paymentMethod.billingAgreementId)
                AbstractPaymentMethod.Type.CreditCard -> CreditCardMethod(paymentMethod.id, paymentMethod.cardType, paymentMethod.lastChars,
                        paymentMethod.cardHolderName, paymentMethod.expirationYear, paymentMethod.expirationMonth)
                else -> null
            }

    /**
     * Returns the value unchanged, so output is not mapped back into the flat PaymentMethodJson
     * shape.
     */
    @ToJson
    fun toJson(abstractPaymentMethod: AbstractPaymentMethod): AbstractPaymentMethod {
        return abstractPaymentMethod
    }
}
