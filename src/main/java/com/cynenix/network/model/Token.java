/*
 * Holds the access and refresh token strings, which Moshi reads from the JSON fields access_token
 * and refresh_token.
 */
package com.cynenix.network.model;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

@Keep
public final class Token {

    @Json(name = "access_token") public final String token;

    @Json(name = "refresh_token") public final String refreshToken;

    Token(final String token, final String refreshToken) {
        this.token = token;
        this.refreshToken = refreshToken;
    }
}
