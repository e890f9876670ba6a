// Stand-in for retroauth (com.andretietz.retroauth): no version of it is served.
package com.andretietz.retroauth;

public class AndroidToken {
    public final String token;
    public final String refreshToken;

    public AndroidToken(String token, String refreshToken) {
        this.token = token;
        this.refreshToken = refreshToken;
    }
}
