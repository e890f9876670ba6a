/*
 * Shows one ticket's details, built either from an Order with raw image bytes or from a
 * BookingPublicTransport; the two newInstance factories pass these as arguments. onCreate reads
 * the arguments and subscribes to a BehaviorProcessor. onViewCreated fills the text fields, then
 * pushes a bitmap into that processor, either decoded from the bytes or downloaded through
 * publishImage. The subscriber hides the progress dialog and sets the image. onDestroy recycles
 * the bitmap and disposes both subscriptions.
 */
package com.ixtatia.cynenix.android.fragments.tickets

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.ixtatia.cynenix.android.CynenixApp
import com.ixtatia.cynenix.android.R
import com.ixtatia.cynenix.android.fragments.BaseFragment
import com.ixtatia.cynenix.android.models.booking.BookingPublicTransport
import com.ixtatia.cynenix.android.models.v9.Order
import com.ixtatia.cynenix.android.models.v9.Ticket
import com.ixtatia.cynenix.android.utils.AccountUtils
import com.ixtatia.cynenix.android.utils.IOUtils
import com.ixtatia.cynenix.android.utils.LanguageUtils
import com.ixtatia.cynenix.android.utils.MspResources
import com.ixtatia.cynenix.android.utils.StringUtils
import com.ixtatia.cynenix.android.utils.UIUtils
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation

import io.reactivex.disposables.Disposable
import io.reactivex.processors.BehaviorProcessor

import java.text.DateFormat
import java.util.Currency

import timber.log.Timber

class TicketDetailFragment : BaseFragment() {

    private var ticket: Ticket? = null
    private var order: Order? = null
    private var rawImg: ByteArray? = null
    private var ticketBitmap: Bitmap? = null
    private var bookingPublicTransport: BookingPublicTransport? = null
    private var imgDisposable: Disposable? = null
    private var downloadDisposable: Disposable? = null

    /**
     * Carries the bitmap from decoding or download to the subscriber made in onCreate. An error
     * terminates the processor, so any image pushed after that is never delivered.
     */
    private val imageProcessor: BehaviorProcessor<Bitmap> = BehaviorProcessor.create()

    override fun getLayoutId(): Int = 2131493027

    override fun onResume() {
        super.onResume()
        CynenixApp.setCurrentViewClass(containerView, TicketDetailFragment::class.java)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ticket = arguments?.getParcelable("com.ixtatia.cynenix.android.PARAM_TICKET")
        order = arguments?.getSerializable("com.ixtatia.cynenix.android.EXTRA_ORDER") as Order?
        rawImg = arguments?.getByteArray("com.ixtatia.cynenix.android.PARAM_RAW_IMG")
        bookingPublicTransport = arguments?.getSerializable("com.ixtatia.cynenix.android.PARAM_BOOKING_PUBLIC_TRANSPORT") as BookingPublicTransport?

        imgDisposable = imageProcessor.subscribe({
            // Runs for each bitmap; the view lookups are null-safe, so a bitmap arriving when
            // there is no view is kept but not shown.
            UIUtils.hideProgressDialog(activity)
            ticketBitmap = it
            view?.findViewById<ImageView>(R.id.ticket_image)?.setImageBitmap(ticketBitmap)

            // Turning filtering off keeps hard pixel edges when the image is scaled to the
            // ImageView.
            view?.findViewById<ImageView>(R.id.ticket_image)?.drawable?.setFilterBitmap(false)
        }, {
            Timber.e(it)
            UIUtils.hideProgressDialog(activity)
        })

    }

    private fun publishImage(imageUrl: String?) {
        // Disposing the earlier download means only the most recent request can push into the
        // processor.
        downloadDisposable?.dispose()
        downloadDisposable = IOUtils.getImage(imageUrl)
                .subscribe(
                        {
                            imageProcessor.onNext(it)
                        }, {
                    imageProcessor.onError(it)
                }
                )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.ticket_name).text = ticket?.name
        // The price is always formatted as euros, whatever the ticket.
        requireView().findViewById<TextView>(R.id.ticket_price).text = StringUtils.formatCurrency(ticket?.grossPrice?.toFloat(), Currency.getInstance("EUR"))
        // A null or empty subtitle hides the zones field entirely.
        if (!TextUtils.isEmpty(ticket?.subtitle)) {
            requireView().findViewById<TextView>(R.id.ticket_zones).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.ticket_zones).text = String.format("%s", ticket?.subtitle)
        } else {
            requireView().findViewById<TextView>(R.id.ticket_zones).visibility = View.GONE
        }

        requireView().findViewById<TextView>(R.id.ticket_from).text = getString(2131822572, ticket?.startStation)
        requireView().findViewById<TextView>(R.id.ticket_date).text = getTicketDate()
        requireView().findViewById<TextView>(R.id.ticket_user).text = getString(2131822571, AccountUtils.getUserFirstAndLastName(accountManager()))
        requireView().findViewById<TextView>(R.id.ticket_id).text = getString(2131822564, ticket?.providerTicketId)

        // Stays empty if neither source was passed; when a booking is present, its creation date
        // replaces the order's date in the footer.
        var legalText = ""
        if (order != null) {
            legalText = String.format(getString(R.string.SSB_legal_footer), DateFormat.getDateInstance().format(order?.orderTime?.time))

            // Raw bytes take precedence; the ticket's imageUrl is fetched only when no bytes were
            // passed.
            if (rawImg != null) {
                val bitmap: Bitmap? = BitmapFactoryInstrumentation.decodeByteArray(rawImg, 0, rawImg!!.size)
                imageProcessor.onNext(bitmap)
            } else if (ticket?.imageUrl != null) {
                publishImage(ticket?.imageUrl)
            }

            if (order?.freeByLottery == true) {
                setTicketPayedByCynenixStamp()
            }

        }
        if (bookingPublicTransport != null) {
            // This dialog is hidden by the processor subscriber on either an image or an error.
            UIUtils.showProgressDialog(activity)
            publishImage(ticket?.imageUrl)

            if (bookingPublicTransport?.freeByLottery == true) {
                setTicketPayedByCynenixStamp()
            }

            legalText = String.format(getString(R.string.SSB_legal_footer), DateFormat.getDateInstance().format(bookingPublicTransport?.createdAt?.time))
        }
        StringUtils.linkifyUnderscores(legalText, requireView().findViewById<View>(R.id.ticket_legaltext) as TextView, context?.getString(2131822800),
                context?.getString(2131822804))
        // onResume reads containerView, which is set here because onViewCreated runs before
        // onResume.
        containerView = activity?.findViewById(R.id.scv_ticket_detail)
    }

    private fun setTicketPayedByCynenixStamp() {
        requireView().findViewById<ImageView>(R.id.img_feinstaub_stamp_ticket).visibility = View.VISIBLE
        (requireView().findViewById<View>(R.id.img_feinstaub_stamp_ticket) as ImageView).setBackgroundResource(MspResources.getWhiteStampFeinstaubResource(LanguageUtils.getLanguage()))
    }

    /**
     * The first argument is the validityFrom date, or an empty string without one. The second is a
     * from–until range with times and abbreviated months, or null unless both ends are set.
     */
    private fun getTicketDate(): String {
        val formattedTicketDate = getString(2131821410,
                ticket?.validityFrom?.time?.let { DateFormat.getDateInstance().format(it) } ?: "",
                if (ticket?.validityFrom != null && ticket?.validityUntil != null)
                    DateUtils.formatDateRange(context, ticket?.validityFrom?.timeInMillis ?: 0, ticket?.validityUntil?.timeInMillis ?: 0, DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_MONTH)
                else null
        )
        return formattedTicketDate
    }

    override fun onDestroy() {
        super<BaseFragment>.onDestroy()
        // The bitmap is recycled and the subscriptions disposed so no late image is set on a
        // destroyed view.
        ticketBitmap?.recycle()
        imgDisposable?.dispose()
        downloadDisposable?.dispose()
    }

    companion object {

        /**
         * rawImg is non-null here, so tickets built this way show the decoded bytes and never
         * download the image.
         */
        fun newInstance(order: Order, ticket: Ticket, rawImg: ByteArray): TicketDetailFragment {
            val fragment = TicketDetailFragment()
            val args = Bundle()
            args.putParcelable("com.ixtatia.cynenix.android.PARAM_TICKET", ticket)
            args.putSerializable("com.ixtatia.cynenix.android.EXTRA_ORDER", order)
            args.putByteArray("com.ixtatia.cynenix.android.PARAM_RAW_IMG", rawImg)
            fragment.arguments = args
            return fragment
        }

        /**
         * No raw image is passed, so the image is always downloaded from the ticket's imageUrl
         * while a progress dialog is shown.
         */
        fun newInstance(bookingPublicTransport: BookingPublicTransport, ticket: Ticket): TicketDetailFragment {
            val fragment = TicketDetailFragment()
            val args = Bundle()
            args.putParcelable("com.ixtatia.cynenix.android.PARAM_TICKET", ticket)
            args.putSerializable("com.ixtatia.cynenix.android.PARAM_BOOKING_PUBLIC_TRANSPORT", bookingPublicTransport)
            fragment.arguments = args
            return fragment
        }
    }

}
