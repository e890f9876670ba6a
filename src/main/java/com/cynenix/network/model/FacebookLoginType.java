/*
 * Facebook login credentials: the inherited email plus app id, access token and profile image URL,
 * reported with type code 2.
 */
package com.cynenix.network.model;

import android.support.annotation.Keep;

@Keep
public final class FacebookLoginType extends LoginType {

    public final String appId;
    public final String token;
    public final String imageUrl;

    @Override
    public int getType() {
        return 2;
    }

    public FacebookLoginType(String email, final String appId, final String token, final String imageUrl) {
        super(email);
        this.appId = appId;
        this.token = token;
        this.imageUrl = imageUrl;
    }
}
