/*
 * Holds an order with final identifiers, times and prices, plus mutable state, details and display
 * names that setters or direct assignment can change. The copy constructor gives a shallow copy
 * that callers can then adjust. Two helper classes read typed values out of the orderDetails
 * string map through PropertyUtils. isTicket and isActive classify the order by its mobility group
 * and its booking state.
 */
package com.ixtatia.cynenix.android.models.v9;

import com.ixtatia.cynenix.android.utils.PropertyUtils;
import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class Order implements Serializable{

    /**
     * An anonymous ArrayList subclass filled when the class loads; isTicket checks membership, so
     * a null mobilitygroupType is never a ticket.
     */
    private static final List<MobilitygroupType> supportedTickets = new ArrayList<MobilitygroupType>() {{
        add(MobilitygroupType.PUBLIC_TRANSPORT);
        add(MobilitygroupType.RAIL);
        add(MobilitygroupType.FLIGHT);
    }};

    public Boolean freeByLottery;

    public String destinationDisplayName;

    public String originDisplayName;

    public final Calendar endTime;

    public final Calendar startTime;

    public Map<String, String> orderDetails;

    public OrderProgressState orderProgressState;

    public OrderState orderState;

    public final String provider;
    public final String providerId;
    public final String transactionId;
    public final Calendar orderTime;
    public final String paymentProfileId;
    public final String bookingId;
    public final String routeUUID;
    public final Integer connectionId;
    public final String id;
    public final float grossPrice;
    public final float estimatedPrice;
    public MobilitygroupType  mobilitygroupType;
    public final String currency;
    public final List<Ticket> tickets;

    public void setOrderDetails(Map<String, String> orderDetails) {
        this.orderDetails = orderDetails;
    }

    public void setOrderState(OrderState orderState){
        this.orderState = orderState;
    }

    public void setOrderProgressState(OrderProgressState orderProgressState){
        this.orderProgressState = orderProgressState;
    }

    /**
     * Copies an order.
     * Convenience method to make changes on an existing order.
     */
    public Order(Order o) {
        // Copies references only: the new order shares orderDetails, tickets and the Calendar
        // objects with the source, so changing one of those in place affects both orders.
        this.destinationDisplayName = o.destinationDisplayName;
        this.originDisplayName = o.originDisplayName;
        this.endTime = o.endTime;
        this.startTime = o.startTime;
        this.orderDetails = o.orderDetails;
        this.orderProgressState = o.orderProgressState;
        this.orderState = o.orderState;
        this.provider = o.provider;
        this.providerId = o.providerId;
        this.transactionId = o.transactionId;
        this.orderTime = o.orderTime;
        this.paymentProfileId = o.paymentProfileId;
        this.bookingId = o.bookingId;
        this.routeUUID = o.routeUUID;
        this.connectionId = o.connectionId;
        this.id = o.id;
        this.grossPrice = o.grossPrice;
        this.estimatedPrice = o.estimatedPrice;
        this.mobilitygroupType = o.mobilitygroupType;
        this.currency = o.currency;
        this.tickets = o.tickets;
        this.freeByLottery = o.freeByLottery;
    }

    public NextbikeOrderDetails getNextbikeOrderDetails() {
        // Throws IllegalArgumentException unless provider matches the checked name ignoring case,
        // which rules out a null provider; the result wraps the same orderDetails map.
        Preconditions.checkArgument("nextbike".equalsIgnoreCase(provider), "don't call that if it's not a nextbike order! provider: " + provider);
        return new NextbikeOrderDetails(orderDetails);
    }

    public static class NextbikeOrderDetails {
        private final Map<String, String> orderDetails;

        /**
         * Private, so instances come only from getNextbikeOrderDetails after its provider check.
         */
        private NextbikeOrderDetails(Map<String, String> od) {
            orderDetails = od;
        }

        public String getCode() {
            return PropertyUtils.parseString("code", orderDetails);
        }

        public String getNumber() {
            return PropertyUtils.parseString("bike", orderDetails);
        }

    }

    public static class Car2GoOrderDetails {

        private final Map<String, String> orderDetails;

        public Car2GoOrderDetails(Map<String, String> o) {
            this.orderDetails = o;
        }

        public boolean isSmartPhoneNeeded() {
            // A null result from parseBoolean maps to false.
            Boolean bool = PropertyUtils.parseBoolean("isSmartphoneNeeded", orderDetails);
            if (bool != null) {
                return bool;
            } else {
                return false;
            }
        }
    }

    public boolean isTicket() {
        // True only for PUBLIC_TRANSPORT, RAIL and FLIGHT.
        return supportedTickets.contains(this.mobilitygroupType);
    }

    public boolean isActive() {
        // Only BOOKED counts as active; CANCELED, FINISHED, RESERVED, CANCELLED and a null state
        // all yield false.
        if (orderState != null) {
            switch (orderState) {
                case BOOKED:
                    return true;
                case CANCELED:
                case FINISHED:
                    return false;
            }
        }
        return false;
    }
}
