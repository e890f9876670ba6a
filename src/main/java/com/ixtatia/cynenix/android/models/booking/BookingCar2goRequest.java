/*
 * Immutable request for a car2go booking action, assembled with the nested Builder. Callers chain
 * setters on a Builder and call build, which copies the values set so far into a new request. Any
 * setter that is not called leaves its field null. The same Builder can be reused, and a later
 * build sees any values changed in between.
 */
package com.ixtatia.cynenix.android.models.booking;

public class BookingCar2goRequest {

    /**
     * The fields are final, package-private and set once by the constructor, with no accessors
     * shown.
     */
    final BookingCar2Go.BookingState state;
    final String provider;
    final String vin;
    final String userPin;
    final String paymentProfileId;
    final String lvc;
    final Double latitude;
    final Double longitude;
    final String language;

    /**
     * The arguments are positional and several are Strings, so swapping vin, userPin or lvc would
     * still compile. build passes them in this order.
     */
    public BookingCar2goRequest(BookingCar2Go.BookingState state, String provider, String vin, String userPin, String paymentProfileId, String lvc, Double latitude, Double longitude, String language) {
        this.state = state;
        this.provider = provider;
        this.vin = vin;
        this.userPin = userPin;
        this.paymentProfileId = paymentProfileId;
        this.lvc = lvc;
        this.latitude = latitude;
        this.longitude = longitude;
        this.language = language;
    }

    public static class Builder {
        private BookingCar2Go.BookingState state;
        private String provider;
        private String vin;
        private String userPin;
        private String paymentProfileId;
        private String lvc;
        private Double latitude;
        private Double longitude;
        private String language;

        public Builder state(BookingCar2Go.BookingState state) {
            this.state = state;
            return this;
        }

        public Builder provider(String provider) {
            this.provider = provider;
            return this;
        }

        public Builder vin(String vin) {
            this.vin = vin;
            return this;
        }

        public Builder userPin(String userPin) {
            this.userPin = userPin;
            return this;
        }

        public Builder lvc(String lvc) {
            this.lvc = lvc;
            return this;
        }

        public Builder paymentProfileId(String paymentProfileId) {
            this.paymentProfileId = paymentProfileId;
            return this;
        }

        public Builder latitude(Double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(Double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder language(String language) {
            this.language = language;
            return this;
        }

        public BookingCar2goRequest build() {
            // Each call returns a new request, and the Builder keeps its values.
            return new BookingCar2goRequest(state, provider, vin, userPin, paymentProfileId, lvc, latitude, longitude, language);
        }
    }
}
