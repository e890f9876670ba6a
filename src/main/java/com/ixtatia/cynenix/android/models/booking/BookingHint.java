/*
 * Serializable hint with a scope, a station count, vehicle strings and a distance, all nullable.
 */
package com.ixtatia.cynenix.android.models.booking;

import java.io.Serializable;
import java.util.List;

public class BookingHint implements Serializable {

    public String scope;
    public Integer stations;
    public List<String> vehicles;
    public Integer distance;
}
