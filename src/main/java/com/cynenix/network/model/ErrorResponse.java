package com.cynenix.network.model;

import android.support.annotation.Keep;

/**
 * Error body of the login api. code is matched against {@link LoginErrorType}.
 */
@Keep
public class ErrorResponse {

    public String code;
}
