/*
 * Immutable request that pairs a request id and a response string with a provider and a Trip. The
 * constructor is private, so instances come only from the nested Builder. Each Builder setter
 * stores one value and returns the builder for chaining. build hands the current values to the
 * constructor without any checks.
 */
package com.ixtatia.cynenix.android.models.booking.dbahn.model;

import com.ixtatia.cynenix.android.models.v9.Trip;

public class DBahnBookingRequest {
    private final long requestId;
    private final String response;
    private final String provider;
    private final Trip trip;

    private DBahnBookingRequest(long requestId, String response, String provider, Trip trip) {
        this.requestId = requestId;
        this.response = response;
        this.provider = provider;
        this.trip = trip;
    }

    public static class Builder {
        private long requestId;
        private String response;
        private String provider;
        private Trip trip;

        public Builder trip(Trip trip) {
            this.trip = trip;
            return this;
        }

        public Builder provider(String provider) {
            this.provider = provider;
            return this;
        }

        public Builder requestId(long requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder response(String response) {
            this.response = response;
            return this;
        }

        /**
         * Fields never set keep their Java defaults: requestId becomes 0 and the other three
         * become null.
         */
        public DBahnBookingRequest build() {
            return new DBahnBookingRequest(requestId, response, provider, trip);
        }
    }

}
