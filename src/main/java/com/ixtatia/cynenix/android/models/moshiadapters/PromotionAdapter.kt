/*
 * Reads promotions from JSON, turning only the NEW_USER type into a DiscountBalancePromotion;
 * writing passes the promotion through unchanged.
 */
package com.ixtatia.cynenix.android.models.moshiadapters

import com.ixtatia.cynenix.android.models.v1.DiscountBalancePromotion
import com.ixtatia.cynenix.android.models.v1.Promotion
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.io.IOException

class PromotionAdapter {

    @FromJson
    @Throws(IOException::class)
    fun fromJson(promotionJson: PromotionJson): Promotion? =
            if (promotionJson.type == "NEW_USER") {
                // Copies type, validUntil, amount, currency and termsUrl through the builder;
                // other JSON fields are ignored.
                DiscountBalancePromotion.newBuilder()
                        .type(promotionJson.type)
                        .validUntil(promotionJson.validUntil)
                        .amount(promotionJson.amount)
                        .currency(promotionJson.currency)
                        .termsUrl(promotionJson.termsUrl)
                        .build()
            } else {
                // Any other type, including a missing one, reads as null rather than failing.
                null
            }

    @ToJson
    @Throws(IOException::class)
    fun toJson(abstractPaymentMethod: Promotion): Promotion {
        return abstractPaymentMethod
    }
}
