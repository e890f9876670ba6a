/*
 * Serializable user profile, built either by Moshi from JSON or through the Builder. In JSON,
 * primaryEmailAddress and privateAddress map to email and address. The Builder's values are copied
 * into the final fields in one step, and any value not set on it stays null. getBirthDateCalendar
 * turns the birthDate string into a Calendar on demand.
 */
package com.cynenix.network.model;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@Keep
public class UserInfo implements Serializable {

    public final String userId;
    public final String firstname;
    public final String lastname;
    public final String username;
    @Json(name = "primaryEmailAddress") public final String email;
    public final String imageUrl;
    public final String phoneNumber;
    public final String birthDate;
    @Json(name = "privateAddress") public final UserAddress address;

    UserInfo(final Builder builder) {
        this.userId = builder.userId;
        this.username = builder.username;
        this.firstname = builder.firstname;
        this.lastname = builder.lastname;
        // The builder's profileImageURL becomes imageUrl, so JSON and builder use different names
        // for the same value.
        this.imageUrl = builder.profileImageURL;
        this.phoneNumber = builder.phoneNumber;
        this.birthDate = builder.birthDate;
        this.address = builder.address;
        this.email = builder.email;
    }

    public Calendar getBirthDateCalendar() {
        // Null or empty means no birth date and is returned as null rather than an error.
        if (birthDate == null || birthDate.isEmpty()) {
            return null;
        }
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe.
        // Parsing 1990-05-17 gives that date at midnight in the default time zone. The formatter
        // is lenient by default, so 1990-13-01 rolls over to 1991-01-01 instead of failing.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Calendar date = Calendar.getInstance();
            date.setTime(dateFormat.parse(birthDate));
            return date;
        } catch (ParseException e) {
            throw new RuntimeException("Cannot parse birthDate string " + e.getLocalizedMessage());
        }
    }

    /**
     * Builder class for {@link com.cynenix.network.model.UserInfo}.
     */
    public static final class Builder {
        String userId;
        String username;
        String firstname;
        String lastname;
        String profileImageURL;
        String phoneNumber;
        String birthDate;
        UserAddress address;
        String email;

        public Builder userID(String userID) {
            this.userId = userID;
            return this;
        }

        public Builder firstname(String firstname) {
            this.firstname = firstname;
            return this;
        }

        public Builder lastname(String lastname) {
            this.lastname = lastname;
            return this;
        }

        public Builder profileImageURL(String profileImageURL) {
            this.profileImageURL = profileImageURL;
            return this;
        }

        public Builder phoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public Builder birthDate(String birthDate) {
            this.birthDate = birthDate;
            return this;
        }

        public Builder address(UserAddress address) {
            this.address = address;
            return this;
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public UserInfo build() {
            return new UserInfo(this);
        }

        public Builder username(String username) {
            this.username = username;
            return this;
        }
    }
}
