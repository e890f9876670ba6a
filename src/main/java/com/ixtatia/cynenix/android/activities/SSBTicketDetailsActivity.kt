/*
 * Shows the tickets of a booking as pages of a ViewPager, one TicketDetailFragment per page. A
 * BookingPublicTransport extra builds its pages at once in onCreate. An Order extra instead starts
 * an asynchronous Realm query for the BookingRealm with the same bookingId. onChange then adds a
 * page for each order ticket that has a stored image. Pages appear because the adapter holds the
 * very list that onCreate and onChange append to, so notifyDataSetChanged is enough to show new
 * pages.
 */
package com.ixtatia.cynenix.android.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.LinearLayout

import com.ixtatia.cynenix.android.R
import com.ixtatia.cynenix.android.fragments.tickets.TicketDetailFragment
import com.ixtatia.cynenix.android.models.booking.BookingPublicTransport
import com.ixtatia.cynenix.android.models.v9.Order
import com.ixtatia.cynenix.android.realm.BookingRealm
import com.ixtatia.cynenix.android.utils.customSnack
import com.viewpagerindicator.CirclePageIndicator

import io.realm.RealmChangeListener

import java.io.Serializable

class SSBTicketDetailsActivity : ActionBarBaseActivity(), RealmChangeListener<BookingRealm> {

    /**
     * Each factory stores one extra under its own key. onCreate checks both keys, so an intent
     * from either factory takes only its own path.
     */
    companion object {
        fun createIntent(context: Context, order: Order): Intent {
            val newIntent = Intent(context, SSBTicketDetailsActivity::class.java)
            newIntent.putExtra("order", order as Serializable)
            return newIntent
        }

        fun createIntent(context: Context, bookingPublicTransport: BookingPublicTransport): Intent {
            val newIntent = Intent(context, SSBTicketDetailsActivity::class.java)
            newIntent.putExtra("bookingPublicTransport", bookingPublicTransport as Serializable)
            return newIntent
        }
    }

    /**
     * Set only from the "order" extra. onChange later reads its tickets and bookingId.
     */
    private var order: Order? = null
    /**
     * This list is handed to the adapter as is. mutableListOf yields an ArrayList, which the
     * adapter's cast requires, and appending here changes the adapter's pages.
     */
    private var ticketDetailFragments: MutableList<TicketDetailFragment> = mutableListOf()
    private lateinit var pagerAdapter: TicketsPagerAdapter
    private var bookingResult: BookingRealm? = null

    override fun getLayoutId(): Int = R.layout.activity_ssb_ticket_details

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        order = intent.getSerializableExtra("order") as Order?

        if (order != null) {
            // findFirstAsync returns immediately and this activity's onChange runs when the query
            // result is loaded. Until then no order pages exist.
            bookingResult = getRealm()().where(BookingRealm::class.java).equalTo("bookingId", order!!.bookingId).findFirstAsync()
            bookingResult?.addChangeListener(this)
        }

        val mbb = intent.getSerializableExtra("bookingPublicTransport") as BookingPublicTransport?

        if (mbb != null) {
            mbb.tickets.forEach { ticket ->
                ticketDetailFragments.add(TicketDetailFragment.newInstance(mbb, ticket))
            }
        }

        val viewPager: ViewPager = findViewById(R.id.viewpager)
        // Keeps up to 20 pages on each side of the current one alive instead of destroying them.
        viewPager.offscreenPageLimit = 20
        pagerAdapter = TicketsPagerAdapter(supportFragmentManager, ticketDetailFragments)
        viewPager.adapter = pagerAdapter

        // Counts only the fragments present now; for the "order" path this is zero, and onChange
        // shows the indicator once its pages are added.
        showPagerIndicator()
    }

    /** With more than one page, the indicator is tied to the pager and shown. */
    private fun showPagerIndicator() {
        if (ticketDetailFragments.size > 1) {
            val pagerIndicator: CirclePageIndicator = findViewById(R.id.pagerIndicator)
            pagerIndicator.setViewPager(findViewById<ViewPager>(R.id.viewpager))
            pagerIndicator.visibility = View.VISIBLE
        }
    }

    private val requestWrite = 200

    /**
     * Only the requestWrite code shows the snackbar, and it does so whatever the grant results
     * are.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == requestWrite) {
            findViewById<LinearLayout>(R.id.cont_ssb_tickets).customSnack(getString(2131822297)).show()
        }
    }

    override fun onDestroy() {
        // Clears the booking listener whose async query never delivered, since onChange is then
        // never reached.
        bookingResult?.removeChangeListener(this)
        super.onDestroy()
        getRealm()().removeAllChangeListeners()
    }

    override fun onChange(bookingRealm: BookingRealm) {
        // Removing the listener first means pages are built once, even if the booking changes
        // again later.
        bookingRealm.removeChangeListener(this)

        // A page needs a stored ticket whose ticketId equals the order ticket's id and whose image
        // is set. For example, if order tickets A and B both have stored rows but only A has an
        // image, one page is added and no indicator is shown.
        for (ticket in order?.tickets.orEmpty()) {
            bookingRealm.ticketRealms
                    .filter { it.ticketId != null && ticket.id == it.ticketId && order?.bookingId == bookingRealm.bookingId && it.image != null }
                    .forEach { ticketDetailFragments.add(TicketDetailFragment.newInstance(order!!, ticket, it.image)) }
        }

        pagerAdapter.notifyDataSetChanged()
        showPagerIndicator()
    }

    /**
     * Holds the caller's list by reference, since the cast does not copy it. getCount therefore
     * always reflects additions made by the activity.
     */
    class TicketsPagerAdapter(fm: FragmentManager, tickets: List<TicketDetailFragment>) : FragmentPagerAdapter(fm) {
        private var tickets = arrayListOf<TicketDetailFragment>()

        init {
            this.tickets = tickets as ArrayList<TicketDetailFragment>
        }

        override fun getItem(i: Int): Fragment {
            return tickets[i]
        }

        override fun getCount(): Int {
            return tickets.size
        }
    }

}
