/*
 * Carries the data for a ticket booking as an immutable object made only through its nested
 * Builder, whose chained setters fill fields and return the same builder. build gathers the names
 * of missing required fields into a message and then constructs the request from the builder's
 * current values, so any field never set stays null. Which station field counts as required
 * depends on the provider value.
 */
package com.ixtatia.cynenix.android.models.v9;

import android.text.TextUtils;

import java.util.List;

public class TicketBookingRequest {

    private final String provider;
    private final String userPin;
    private final List<TicketRequest> tickets;
    private final String station;
    private final String stationId;
    private final String paymentProfileId;
    private final Trip trip;
    private final String routeId;
    private final Boolean consent;
    private final List<String> zones;
    private final String uniqueId;

    /**
     * Private, so instances come only from Builder.build; the lists are stored as passed in.
     */
    private TicketBookingRequest(String provider, String userPin, List<TicketRequest> tickets, String station,
            String stationId, String paymentProfileId, Trip trip, String routeId, Boolean consent,
            List<String> zones, String uniqueId) {
        this.provider = provider;
        this.userPin = userPin;
        this.tickets = tickets;
        this.station = station;
        this.stationId = stationId;
        this.paymentProfileId = paymentProfileId;
        this.trip = trip;
        this.routeId = routeId;
        this.consent = consent;
        this.zones = zones;
        this.uniqueId = uniqueId;
    }


    /**
     * Fields start null, and each setter overwrites the previous value, so calling one twice keeps
     * the last value.
     */
    public static class Builder {

        /**
         * provider and trip are public, so they may also be assigned directly instead of through
         * their setters.
         */
        public String provider;
        private String userPin;
        private List<TicketRequest> tickets;
        private String station;
        private String stationId;
        private String paymentProfileId;
        public Trip trip;
        private String routeId;
        private List<String> zones;
        private Boolean consent;
        private String uniqueId;

        public Builder pin(String pin) {
            userPin = pin;
            return this;
        }

        public Builder tickets(List<TicketRequest> tickets) {
            this.tickets = tickets;
            return this;
        }

        public Builder station(String station) {
            this.station = station;
            return this;
        }

        public Builder stationId(String stationId) {
            this.stationId = stationId;
            return this;
        }

        public Builder paymentProfileId(String paymentProfileId) {
            this.paymentProfileId = paymentProfileId;
            return this;
        }

        public Builder trip(Trip trip) {
            this.trip = trip;
            return this;
        }

        public Builder bookingUniqueId(String uuid) {
            this.uniqueId = uuid;
            return this;
        }

        public Builder provider(String provider) {
            this.provider = provider;
            return this;
        }

        public Builder routeId(String routeId) {
            this.routeId = routeId;
            return this;
        }

        /**
         * Sets consent, which build does not check, just like zones and uniqueId.
         */
        public Builder constent(Boolean consent) {
            this.consent = consent;
            return this;
        }

        public Builder zones(List<String> zones) {
            this.zones = zones;
            return this;
        }

        public TicketBookingRequest build() {
            StringBuilder errors = new StringBuilder("Cannot build booking request! Missing fields: ");

            // The provider check sits in the else branch, so with a null trip an empty provider is
            // not listed here; the station rule below still depends on provider.
            if (null == trip) {
                errors.append("trip ");
            } else if (TextUtils.isEmpty(provider)) {
                errors.append("provider ");
            }

            if (TextUtils.isEmpty(userPin)) {
                errors.append("userPin ");
            }

            // A null list and an empty list both count as missing tickets.
            if ((null == tickets) || (tickets.size() < 1)) {
                errors.append("tickets ");
            }

            // With provider "hvv" stationId is required; any other non-empty provider needs
            // station instead, so "abc" with only stationId set lists station; an empty provider
            // requires neither.
            if (!TextUtils.isEmpty(provider)) {
                if (!provider.equals("hvv")) {
                    if (TextUtils.isEmpty(station)) {
                        errors.append("station ");
                    }
                } else {
                    if (TextUtils.isEmpty(stationId)) {
                        errors.append("stationId ");
                    }
                }
            }

            if (TextUtils.isEmpty(paymentProfileId)) {
                errors.append("paymentProfileId ");
            }

            if (TextUtils.isEmpty(routeId)) {
                errors.append("routeId ");
            }

            return new TicketBookingRequest(provider, userPin, tickets, station, stationId,
                        paymentProfileId, trip, routeId, consent, zones, uniqueId);
        }
    }
}
