/*
 * Builds BookingRealm records, each holding TicketRealm children, from booking and order data, and
 * downloads every ticket image through IOUtils.downloadImage. The extension function fills one
 * booking on a background thread and then saves it on the UI thread. The other function turns
 * favorite connections into an Observable that emits one unsaved BookingRealm per matching order.
 * Its downloads run inside flatMap, on the thread that drives the subscription, because no
 * scheduler is set here. A failed download is printed, and the ticket is kept without an image.
 */
@file:JvmName("RealmUtils")

package com.ixtatia.cynenix.android.utils

import com.ixtatia.cynenix.android.models.booking.BookingPublicTransport
import com.ixtatia.cynenix.android.models.v9.FavoriteConnection
import com.ixtatia.cynenix.android.models.v9.Order
import com.ixtatia.cynenix.android.models.v9.OrderState
import com.ixtatia.cynenix.android.realm.BookingRealm
import com.ixtatia.cynenix.android.realm.TicketRealm
import io.reactivex.Observable
import io.realm.RealmList
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

fun BookingPublicTransport.storePublicTransportBookingInRealm() {
    // The booking is created on the calling thread. The background block fills it and the UI block
    // saves it, so it is used by one thread at a time.
    val bookingRealm = BookingRealm()
    bookingRealm.bookingId = this.id
    val tickets = this.tickets

    // The downloads run off the main thread, and the booking is saved on the UI thread once
    // every ticket has its image assigned.
    doAsync {
        val ticketsRealm = RealmList<TicketRealm>()
        for (ticket in tickets) {
            val ticketRealm = TicketRealm()
            ticketRealm.setBookingId(this@storePublicTransportBookingInRealm.id)
            ticketRealm.ticketId = ticket.id
            ticketRealm.imageURL = ticket.imageUrl
            // Catching the failure here means a ticket whose image cannot be fetched is still
            // added, with a null image.
            try {
                ticketRealm.image = IOUtils.downloadImage(ticket.imageUrl)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            ticketsRealm.add(ticketRealm)
        }
        bookingRealm.ticketRealms = ticketsRealm

        uiThread {
            bookingRealm.save()
        }
    }
}

/**
 * Builds BookingRealms for the unfinished VVS orders with tickets of the given connections,
 * downloading the ticket images
 * @param favoriteConnections the connections whose orders are read
 * @return Observable BookingRealm
 */
fun getVVSBookingsFromFavoriteConnections(favoriteConnections: List<FavoriteConnection>): Observable<BookingRealm> {
    // Each connection's orders map is walked key by key, and every key is looked up again in that
    // same map.
    return Observable.fromIterable(favoriteConnections)
            .flatMap { fc ->
                Observable.just<Set<String>>(fc.orders.keys)
                        .concatMap { Observable.fromIterable(it) }
                        .map { orderId -> fc.orders[orderId] as Order }
                        .filter { order: Order -> ("vvs" == order.provider && null != order.tickets && order.tickets!!.size > 0 && OrderState.FINISHED != order.orderState) }
                        .flatMap { order: Order ->
                            val ticketsRealm = RealmList<TicketRealm>()
                            val bookingRealm = BookingRealm()
                            bookingRealm.bookingId = order.bookingId
                            for (ticket in order.tickets!!) {
                                val ticketRealm = TicketRealm()


                                ticketRealm.ticketId = ticket.id
                                ticketRealm.setBookingId(order.bookingId)

                                // ticketRealm was just created, so its image is still null. A
                                // download therefore happens exactly when the ticket has an image
                                // URL. Otherwise the ticket keeps neither a URL nor an image.
                                if (null == ticketRealm.image && null != ticket.imageUrl) {
                                    ticketRealm.imageURL = ticket.imageUrl

                                    try {
                                        val image = IOUtils.downloadImage(ticketRealm.imageURL)
                                        if (null != image) {
                                            ticketRealm.image = image
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                                ticketsRealm.add(ticketRealm)
                            }
                            bookingRealm.ticketRealms = ticketsRealm
                            // Each filtered order yields exactly one BookingRealm. Nothing is
                            // saved here; saving is left to the subscriber.
                            Observable.just(bookingRealm)
                        }
            }
}
