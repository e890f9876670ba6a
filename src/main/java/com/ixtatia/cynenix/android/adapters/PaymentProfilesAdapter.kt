/*
 * Shows payment profiles as cards in a RecyclerView, each with a masked card number or the profile
 * name, a brand icon, an expiry date and an invoice address. The adapter holds one mutable list,
 * and every method that changes it then calls the matching notify method so the rows redraw. A
 * swipe dismissal only reports the profile to the listener, and the row stays until deleteProfile
 * removes it. A tap on a card passes the profile, its image view and the bound position to the
 * listener.
 */
package com.ixtatia.cynenix.android.adapters

import android.content.Context
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ixtatia.cynenix.android.R
import com.ixtatia.cynenix.android.models.v9.CreditCardMethod
import com.ixtatia.cynenix.android.models.v9.PayPalMethod
import com.ixtatia.cynenix.android.models.v9.PaymentProfile
import com.ixtatia.cynenix.android.models.v9.Address
import com.ixtatia.cynenix.android.utils.StringUtils
import com.google.common.base.Strings

class PaymentProfilesAdapter(private val listener: PaymentProfilesListener) : RecyclerView.Adapter<PaymentProfilesAdapter.ProfileViewHolder>(), ItemTouchHelperAdapter {

    private lateinit var context: Context
    /**
     * Nullable and starts empty. setPaymentProfileList stores the caller's list object itself
     * rather than a copy, so the adapter and the caller share one list.
     */
    private var paymentProfileList: MutableList<PaymentProfile>? = ArrayList()

    /**
     * The whole list is replaced, so every row is redrawn instead of notifying single items.
     */
    fun setPaymentProfileList(paymentProfileList: MutableList<PaymentProfile>) {
        this.paymentProfileList = paymentProfileList
        notifyDataSetChanged()
    }

    fun addPaymentProfile(profile: PaymentProfile) {
        if (paymentProfileList != null) {
            paymentProfileList!!.add(profile)
            // After add, the new item is the last one, so its index is size - 1: with 3 profiles,
            // the new one lands at index 3.
            notifyItemInserted(paymentProfileList!!.size - 1)
        }
    }

    fun editPaymentProfile(profile: PaymentProfile, position: Int) {
        // A position at or past the end of the list is ignored without a redraw.
        if (paymentProfileList != null && position < paymentProfileList!!.size) {
            paymentProfileList!![position] = profile
            notifyItemChanged(position)
        }
    }

    fun clear() {
        paymentProfileList!!.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return paymentProfileList!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileViewHolder {
        context = parent.context
        return ProfileViewHolder(LayoutInflater
                .from(parent.context)
                .inflate(2131493054, parent, false))
    }

    override fun onBindViewHolder(holder: ProfileViewHolder, position: Int) {
        holder.bind(paymentProfileList?.get(position), position)
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {

    }


    /**
     * Nothing is removed here. The listener decides what to do, and the row stays in the list
     * until deleteProfile is called for that position.
     */
    override fun onItemDismiss(position: Int) {
        listener.onProfileDismissed(paymentProfileList!![position], position)
    }

    /**
     * Returns at once on a null or empty list.
     */
    fun deleteProfile(position: Int) {
        if (paymentProfileList == null || paymentProfileList!!.isEmpty()) {
            return
        }

        paymentProfileList!!.removeAt(position)
        // A full redraw rather than notifyItemRemoved rebinds every row, so each card's click
        // handler gets its new position after the rows below shift up.
        notifyDataSetChanged()
    }

    /**
     * Puts the company before the street when a company is set: company "North" and street "Elm
     * Road 5" give "North - Elm Road 5". Without a company the result is just "Elm Road 5".
     */
    private fun formatInvoiceAddress(address: Address) : String {
        val joiner = StringBuilder()
        if (!Strings.isNullOrEmpty(address.company)) {
            joiner.append(address.company)
            joiner.append(" - ")
        }
        joiner.append(address.streetAddress)
        return joiner.toString()
    }

    interface PaymentProfilesListener {
        fun onProfileDismissed(profile: PaymentProfile, position: Int)
        fun onProfileSelected(profile: PaymentProfile?, imageView: ImageView, position: Int)
    }

    inner class ProfileViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(profile: PaymentProfile?, position: Int) {
            // Text and images are only set when both the profile and its payment method are
            // present. The click handler below is attached in either case.
            if (profile != null && profile.paymentMethod != null) {
                itemView.findViewById<TextView>(R.id.profile_name).text = profile.name
                if (profile.paymentMethod is CreditCardMethod) {
                    val creditCard = profile.paymentMethod as CreditCardMethod
                    // For cards this replaces the profile name set just above with a masked number
                    // built from lastChars.
                    itemView.findViewById<TextView>(R.id.profile_name).text = StringUtils.addDigitsBeforeLastFour(creditCard.lastChars)

                    val type = creditCard.cardType
                    val typeLower = type?.toLowerCase()
                    if (typeLower != null) {
                        // Matching is on the lowercased type, so "VISA" and "Visa" pick the same
                        // icon. An unknown brand hides the image but keeps its space, and a null
                        // type leaves the image unchanged.
                        when (typeLower) {
                            "visa" -> itemView.findViewById<ImageView>(R.id.profile_image).setImageResource(2131231519)
                            "mastercard" -> itemView.findViewById<ImageView>(R.id.profile_image).setImageResource(2131231490)
                            "american express" -> itemView.findViewById<ImageView>(R.id.profile_image).setImageResource(2131231453)
                            else -> itemView.findViewById<ImageView>(R.id.profile_image).visibility = View.INVISIBLE
                        }
                    }
                    // Builds label + " " + month + "/" + year from the values as they are, so
                    // month 7 and year 27 give "<label> 7/27".
                    var date = itemView.context.getString(2131822826) + " "
                    date += creditCard.expirationMonth
                    date += "/"
                    date += creditCard.expirationYear
                    itemView.findViewById<TextView>(R.id.expiry).text = date
                    itemView.findViewById<TextView>(R.id.expiry).visibility = View.VISIBLE
                }
                if (profile.paymentMethod is PayPalMethod) {
                    itemView.findViewById<ImageView>(R.id.profile_image).setImageResource(2131231496)
                    // GONE removes the expiry line's space for PayPal, unlike the INVISIBLE used
                    // for unknown card brands.
                    itemView.findViewById<TextView>(R.id.expiry).visibility = View.GONE
                }
                // With an address, the formatted address is shown and the add icon is hidden.
                // Without one, a fixed string is shown and the add icon is visible.
                if (profile.address != null) {
                    itemView.findViewById<TextView>(R.id.profile_invoice_address).text = formatInvoiceAddress(profile.address!!)
                    itemView.findViewById<ImageView>(R.id.profile_add_image).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.profile_invoice_address).text = itemView.context.getString(2131822184)
                    itemView.findViewById<ImageView>(R.id.profile_add_image).visibility = View.VISIBLE
                }
            }

            itemView.findViewById<CardView>(R.id.profile_card).setOnClickListener({
                // The position is the one captured at bind time, not read when the card is tapped.
                listener.onProfileSelected(profile, itemView.findViewById(R.id.profile_image), position)
            })
        }
    }

}
