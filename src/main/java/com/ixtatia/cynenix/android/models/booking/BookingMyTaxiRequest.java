/*
 * Immutable taxi booking request built through the nested Builder. It holds a trip, provider,
 * start and destination as MyTaxiLocation values, payment profile, pickup time, state, and
 * optional reason, comment and passenger count. Builder setters can be called in any order. build
 * passes the collected values to the constructor, and anything not set is null.
 */
package com.ixtatia.cynenix.android.models.booking;

import com.ixtatia.cynenix.android.models.v9.Trip;

import java.util.Calendar;

public class BookingMyTaxiRequest {

    /**
     * BookingMyTaxi reuses this enum for its own state field.
     */
    public enum BookingMyTaxiState {
        OFFER,
        ACCEPTED,
        APPROACH,
        ARRIVAL,
        CARRYING,
        PAYING,
        ACCOMPLISHED,
        CANCELED,
        UNKNOWN
    }

    /**
     * Latitude and longitude are primitive doubles, so they cannot be null and must always be
     * passed. The address parts are Strings and may be null.
     */
    public static class MyTaxiLocation {
        public double latitude;
        public double longitude;
        public String name;
        public String streetName;
        public String streetNumber;
        public String cityName;
        public String cityCode;
        public String postalCode;
        public String countryName;
        public String countryCode;

        public MyTaxiLocation(double latitude, double longitude, String name, String streetName,
                              String streetNumber, String cityName, String cityCode, String postalCode,
                              String countryName, String countryCode) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.name = name;
            this.streetName = streetName;
            this.streetNumber = streetNumber;
            this.cityName = cityName;
            this.cityCode = cityCode;
            this.postalCode = postalCode;
            this.countryName = countryName;
            this.countryCode = countryCode;
        }
    }

    private final Trip trip;
    private final String provider;
    private final MyTaxiLocation startLocation;
    private final MyTaxiLocation destinationLocation;
    private final String paymentProfileId;
    private final Calendar pickupTime;
    private final String reason;
    /**
     * persons is an Integer, so a request built without it carries null rather than 0.
     */
    private final Integer persons;
    private final String comment;
    private final BookingMyTaxiState state;

    /**
     * Parameter order differs from field order: state comes before paymentProfileId, and comment
     * before persons. Because reason and comment are both Strings, swapping them would still
     * compile. The Builder's build already uses this order.
     */
    public BookingMyTaxiRequest(Trip trip, String provider, MyTaxiLocation startLocation,
                                MyTaxiLocation destinationLocation, BookingMyTaxiState state,
                                String paymentProfileId, Calendar pickupTime, String reason,
                                String comment, Integer persons) {
        this.trip = trip;
        this.provider = provider;
        this.startLocation = startLocation;
        this.destinationLocation = destinationLocation;
        this.paymentProfileId = paymentProfileId;
        this.pickupTime = pickupTime;
        this.state = state;
        this.reason = reason;
        this.comment = comment;
        this.persons = persons;
    }

    /**
     * Each setter stores its value and returns the same Builder for chaining; calling a setter
     * twice keeps the last value.
     */
    public static class Builder {
        private Trip trip;
        private String provider;
        private MyTaxiLocation startLocation;
        private MyTaxiLocation destinationLocation;
        private BookingMyTaxiState state;
        private String paymentProfileId;
        private Calendar pickupTime;
        private String reason;
        private String comment;
        private Integer persons;

        public Builder trip(Trip trip) {
            this.trip = trip;
            return this;
        }

        public Builder provider(String provider) {
            this.provider = provider;
            return this;
        }

        public Builder startLocation(MyTaxiLocation startLocation) {
            this.startLocation = startLocation;
            return this;
        }

        public Builder destinationLocation(MyTaxiLocation destinationLocation) {
            this.destinationLocation = destinationLocation;
            return this;
        }

        public Builder paymentProfileId(String paymentProfileId) {
            this.paymentProfileId = paymentProfileId;
            return this;
        }

        public Builder state(BookingMyTaxiState state) {
            this.state = state;
            return this;
        }

        public Builder pickupTime(Calendar pickupTime) {
            this.pickupTime = pickupTime;
            return this;
        }

        public Builder reason(String reason) {
            this.reason = reason;
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder persons(Integer persons) {
            this.persons = persons;
            return this;
        }

        /**
         * Returns a new request on each call. The Builder is not reset, so it can build several
         * requests that share values.
         */
        public BookingMyTaxiRequest build() {
            return new BookingMyTaxiRequest(trip, provider, startLocation, destinationLocation,
                    state, paymentProfileId, pickupTime, reason, comment, persons);
        }
    }
}
