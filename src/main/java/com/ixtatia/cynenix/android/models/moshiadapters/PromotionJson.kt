/*
 * Holds one promotion's id, type, expiry, amount, currency and terms link, with value equality, a
 * matching hash and a readable dump. Every property is writable only inside the class, and no code
 * here assigns them, so they keep their null or 0.0 defaults.
 */
package com.ixtatia.cynenix.android.models.moshiadapters

import java.util.Calendar

class PromotionJson {

    private var id: String? = null
    var type: String? = null
        private set
    var validUntil: Calendar? = null
        private set
    var amount: Double = 0.toDouble()
        private set
    var currency: String? = null
        private set
    var termsUrl: String? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is PromotionJson) {
            return false
        }
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the bit-based hash of amount below.
        return (id == other.id
                && type == other.type
                && validUntil == other.validUntil
                && java.lang.Double.compare(amount, other.amount) == 0
                && currency == other.currency
                && termsUrl == other.termsUrl)
    }

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (validUntil?.hashCode() ?: 0)
        val temp = java.lang.Double.doubleToLongBits(amount)
        // Folds the 64-bit pattern of amount into 32 bits: 1.0 has bits 0x3FF0000000000000, so
        // high half xor low half gives 0x3FF00000.
        result = 31 * result + (temp xor (temp ushr 32)).toInt()
        result = 31 * result + (currency?.hashCode() ?: 0)
        result = 31 * result + (termsUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PromotionJson(id=$id, type=$type, validUntil=$validUntil, amount=$amount, currency=$currency, termsUrl=$termsUrl)"
    }
}
