/*
 * Google login credentials: the inherited email plus a Google ID token and user image URL,
 * reported with type code 0.
 */
package com.cynenix.network.model;

import android.support.annotation.Keep;

@Keep
public final class GoogleLoginType extends LoginType {

    public final String googleIdToken;
    public final String userImageUrl;

    @Override
    public int getType() {
        return 0;
    }

    public GoogleLoginType(String email, String googleIdToken, String userImageUrl) {
        super(email);
        this.googleIdToken = googleIdToken;
        this.userImageUrl = userImageUrl;
    }
}
