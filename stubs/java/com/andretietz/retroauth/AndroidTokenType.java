// Stand-in for retroauth (com.andretietz.retroauth): no version of it is served.
package com.andretietz.retroauth;

public class AndroidTokenType {
    public final String accountType;
    public final String tokenType;

    public AndroidTokenType(String accountType, String tokenType) {
        this.accountType = accountType;
        this.tokenType = tokenType;
    }
}
