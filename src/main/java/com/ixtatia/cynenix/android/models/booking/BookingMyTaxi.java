/*
 * Taxi booking that adds addresses, start location, ride state, driver, live driver route, price,
 * tip, and pickup and ride times to the shared booking fields. The nested types are Serializable
 * so the whole booking graph can be serialized.
 */
package com.ixtatia.cynenix.android.models.booking;

import java.io.Serializable;
import java.util.Calendar;

public class BookingMyTaxi extends AbstractBooking {

    public String startAddress;
    public String destinationAddress;
    public Location startLocation;
    /**
     * The state enum is declared in BookingMyTaxiRequest, so request and booking share it.
     */
    public BookingMyTaxiRequest.BookingMyTaxiState state;
    public Driver driver;
    public DriverRoute driverRoute;
    public Price price;
    public Price tip;
    public Calendar pickupTime;
    public Calendar rideStartDate;
    public Calendar rideEndDate;


    public static class Location implements Serializable {
        public Double latitude;
        public Double longitude;
    }

    public static class Coordinate implements Serializable {
        public Double latitude;
        public Double longitude;
    }

    public static class DriverRoute implements Serializable {
        public Coordinate coordinate;
    }

    public static class Driver implements Serializable {
        public String firstName;
        public String lastName;
        public String phone;
        public String pictureUrl;
        public Car car;

        public static class Car implements Serializable {
            public String licensePlate;
        }
    }

    /**
     * The constructor sets only grossValue, so currency stays null until it is assigned.
     */
    public static class Price implements Serializable {
        public Float grossValue;
        public String currency;

        public Price(Float grossValue) {
            this.grossValue = grossValue;
        }
    }

    /**
     * Wraps a Price under a tip field; the no-arg constructor leaves tip null.
     */
    public static class TipWrapper {
        public Price tip;

        public TipWrapper() {
        }

        public TipWrapper(Price tip) {
            this.tip = tip;
        }
    }
}
