/*
 * Serializable base for bookings, holding the id, payment profile, trip and creation time that the
 * subclasses share.
 */
package com.ixtatia.cynenix.android.models.booking;

import com.ixtatia.cynenix.android.models.v9.Trip;

import java.io.Serializable;
import java.util.Calendar;

public class AbstractBooking implements Serializable {

    public String id;
    public String paymentProfileId;
    public Trip trip;
    public Calendar createdAt;
}
