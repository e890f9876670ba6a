/*
 * Forwards booking calls to OrdersRestAdapter. For orders tied to a connection, it chooses between
 * a connection-specific endpoint and the generic one. Updates and mobility-point bookings pass
 * straight through.
 */
package com.ixtatia.cynenix.android.networking.services

import com.ixtatia.cynenix.android.models.v9.Order
import com.ixtatia.cynenix.android.models.v9.OrderViaConnection
import com.ixtatia.cynenix.android.models.v9.OrderViaMobilityPoint

import io.reactivex.Observable

class OrderServiceHelper(
        private val ordersRestAdapter: OrdersRestAdapter

) {

    fun createBooking(order: OrderViaConnection): Observable<Order> {
        val connectionId = order.connection.connectionId

        // A connectionId of 0 or more sends a copy of the order, with its third constructor
        // argument set to null, to the connection endpoint. A null or negative id, such as -1,
        // sends the original order to createBooking unchanged.
        return if (connectionId != null && connectionId >= 0) {
            val orderViaConnection = OrderViaConnection(
                    order.orderOptions,
                    order.alias,
                    null,
                    order.routeUUID,
                    order.accountId,
                    order.ticketOffer,
                    order.paymentProfileId
            )

            ordersRestAdapter.createBookingFromConnection(connectionId, orderViaConnection)

        } else {
            ordersRestAdapter.createBooking(order)
        }
    }

    fun updateBooking(order: Order): Observable<Order> {
        return ordersRestAdapter.updateBooking(order)
    }

    fun createMobilitypointBooking(order: OrderViaMobilityPoint): Observable<Order> {
        return ordersRestAdapter.createMobilitypointBooking(order)
    }
}
