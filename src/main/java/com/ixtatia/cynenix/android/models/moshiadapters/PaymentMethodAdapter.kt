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
     * Writes id and type in the flat PaymentMethodJson shape: Moshi cannot write the abstract
     * class itself and refuses an adapter that returns it unchanged.
     */
    @ToJson
    fun toJson(abstractPaymentMethod: AbstractPaymentMethod): PaymentMethodJson {
        return PaymentMethodJson(abstractPaymentMethod.id, abstractPaymentMethod.type)
    }
}
