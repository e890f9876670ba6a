/*
 * Car2go booking that adds a booking state, start address, rental problem text and the booked
 * vehicle to the shared booking fields.
 */
package com.ixtatia.cynenix.android.models.booking;

import java.io.Serializable;

public class BookingCar2Go extends AbstractBooking {

    /**
     * Vehicle snapshot distinct from v9.Vehicle, though its model field uses v9's VehicleModel
     * type. Fuel is nullable, while price and coordinates are primitives that default to 0.
     */
    public static class Vehicle implements Serializable {
        public double minutePrice;
        public String vin;
        public double latitude;
        public double longitude;
        public com.ixtatia.cynenix.android.models.v9.Vehicle.VehicleModel model;
        public Integer fuel;
        public String engineType;
        public String plateNumber;
        public HWVersion hardwareVersion;
    }

    public enum BookingState {
        RESERVED,
        PENDING,
        ACTIVE_PENDING,
        ACTIVE,
        FINAL_PENDING,
        FINAL,
        CANCELLED,
        EXPIRED
    }

    public BookingState state;
    public String startAddress;
    public String rentalProblem;
    public Vehicle vehicle;

    public enum HWVersion {
        HW2,
        HW3
    }
}
