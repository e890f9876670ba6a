/*
 * Plain holder for an error's message text and code string.
 */
package com.ixtatia.cynenix.android.models.booking;

public class BookingErrorMapper {
    public String message;
    public String code;
}
