/*
 * Holds car details for one of two vehicle models: a v9 Vehicle with coordinates, or a
 * BookingCar2Go.Vehicle with an order start time. Each constructor sets only its own group of
 * fields, so the others stay null, and neither constructor sets locationId.
 */
package com.ixtatia.cynenix.android.models;

import com.ixtatia.cynenix.android.models.booking.BookingCar2Go;
import com.ixtatia.cynenix.android.models.v9.Vehicle;

import java.util.Calendar;

public class Car2goDetails {

    public PlaceMobilityPointAndTripSearch place;
    public Vehicle vehicle;
    public BookingCar2Go.Vehicle vehicleNew;
    public Calendar orderStartTime;
    public Boolean isBookable;
    public Double latitude;
    public Double longitude;
    public String locationId;


    public Car2goDetails(PlaceMobilityPointAndTripSearch place, Vehicle vehicle, Boolean isBookable, Double latitude, Double longitude) {
        this.place = place;
        this.vehicle = vehicle;
        this.isBookable = isBookable;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * The primitive isBookable is boxed into the Boolean field.
     */
    public Car2goDetails(PlaceMobilityPointAndTripSearch place, BookingCar2Go.Vehicle vehicle, Calendar orderStartTime, boolean isBookable) {
        this.place = place;
        this.vehicleNew = vehicle;
        this.orderStartTime = orderStartTime;
        this.isBookable = isBookable;
    }
}
