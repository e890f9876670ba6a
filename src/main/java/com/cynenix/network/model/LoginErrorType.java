/*
 * Maps server error code strings to known login failures. findErrorType does an exact,
 * case-sensitive match against each constant's code and returns null for a null or unknown string.
 * For example, USER_NOT_FOUND_AND_REGISTRATION_CLOSED yields REGISTRATION_CLOSED.
 */
package com.cynenix.network.model;

import android.support.annotation.Keep;

@Keep
public enum LoginErrorType {

    USER_NOT_FOUND("USER_NOT_FOUND"),
    USER_EMAIL_NOT_VERIFIED("USER_EMAIL_NOT_VERIFIED"),
    REGISTRATION_CLOSED("USER_NOT_FOUND_AND_REGISTRATION_CLOSED");

    private final String errorCode;

    public static LoginErrorType findErrorType(String error) {
        if (error != null) {
            LoginErrorType[] values = values();
            for (LoginErrorType errorType : values) {
                if (error.equals(errorType.errorCode)) {
                    return errorType;
                }
            }
        }
        return null;
    }

    LoginErrorType(String errorCode) {
        this.errorCode = errorCode;
    }
}
