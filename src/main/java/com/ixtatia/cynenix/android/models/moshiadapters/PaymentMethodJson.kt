/*
 * Flat JSON shape shared by all payment method kinds; every field defaults to null, and the type
 * field decides which of the others are read.
 */
package com.ixtatia.cynenix.android.models.moshiadapters

import com.ixtatia.cynenix.android.models.v9.AbstractPaymentMethod

data class PaymentMethodJson(
        val id: String? = null,
        val type: AbstractPaymentMethod.Type? = null,
        val billingAgreementId: String? = null,
        val cardType: String? = null,
        val lastChars: String? = null,
        val cardHolderName: String? = null,
        val expirationYear: String? = null,
        val expirationMonth: String? = null
)
