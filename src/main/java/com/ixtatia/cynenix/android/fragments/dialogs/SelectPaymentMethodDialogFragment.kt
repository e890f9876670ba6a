/*
 * Offers two payment options, credit card and PayPal, as tappable views; each click dismisses the
 * dialog and then calls the matching method on the host activity.
 */
package com.ixtatia.cynenix.android.fragments.dialogs

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixtatia.cynenix.android.R

/**
 * Asks which kind of payment method to add. The choice goes to the host activity, which must
 * implement [AddPaymentController].
 */
class SelectPaymentMethodDialogFragment : DialogFragment() {

    interface AddPaymentController {
        fun addCreditCardClick()
        fun addPaypalClick()
    }

    companion object {
        fun newInstance(): SelectPaymentMethodDialogFragment = SelectPaymentMethodDialogFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_select_payment_method, container, false)
        view.findViewById<View>(R.id.payment_method_credit_card).setOnClickListener {
            // The cast happens at click time, so a host that does not implement
            // AddPaymentController fails here with a ClassCastException.
            val controller = activity as AddPaymentController
            // The controller is taken before dismiss(), so the call that follows does not depend
            // on the fragment still being attached.
            dismiss()
            controller.addCreditCardClick()
        }
        view.findViewById<View>(R.id.payment_method_paypal).setOnClickListener {
            val controller = activity as AddPaymentController
            dismiss()
            controller.addPaypalClick()
        }
        return view
    }
}
