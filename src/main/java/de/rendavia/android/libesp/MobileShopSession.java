/*
 * Works out the customer's login state from three stored values: the TConnect token, the username
 * and the password. getAuthType looks at the token first and the username second, isAuthenticated
 * builds on that result, and logout clears the keys these reads depend on plus the login
 * timestamp. The username and password getters turn a missing value into a checked exception
 * instead of returning null.
 */
package de.rendavia.android.libesp;

import android.content.Context;

import de.rendavia.android.libesp.exception.NoPasswordException;
import de.rendavia.android.libesp.exception.NoUsernameException;

/**
 * The customer's login session, kept in the mobile shop preferences. A stored TConnect token wins
 * over stored credentials; without either the session is anonymous.
 */
public class MobileShopSession {

    protected MobileShopSession() {
    }

    /**
     * Only presence is checked. With both a token and a username stored, the result is TCONNECT,
     * and a username without a password still counts as USER_PASSWORD.
     */
    public static MobileShopAuthType getAuthType(Context context) {
        if (getTConnectAccessToken(context) != null) {
            return MobileShopAuthType.TCONNECT;
        }
        if (MobileShopPrefs.readString(context, MobileShopPrefKey.CUSTOMER_USERNAME, null) != null) {
            return MobileShopAuthType.USER_PASSWORD;
        }
        return MobileShopAuthType.ANONYMOUS;
    }

    public static String getUsername(Context context) throws NoUsernameException {
        String username = MobileShopPrefs.readString(context, MobileShopPrefKey.CUSTOMER_USERNAME, null);
        if (username == null) {
            throw new NoUsernameException();
        }
        return username;
    }

    public static String getPassword(Context context) throws NoPasswordException {
        String password = MobileShopPrefs.readString(context, MobileShopPrefKey.CUSTOMER_PASSWORD, null);
        if (password == null) {
            throw new NoPasswordException();
        }
        return password;
    }

    public static String getTConnectAccessToken(Context context) {
        return MobileShopPrefs.readString(context, MobileShopPrefKey.TCONNECT_ACCESS_TOKEN, null);
    }

    public static boolean isAuthenticated(Context context) {
        switch (getAuthType(context)) {
            case TCONNECT:
                return true;
            // Here the password must also be stored, so a session with a username but no password
            // is USER_PASSWORD yet not authenticated.
            case USER_PASSWORD:
                return MobileShopPrefs.readString(context, MobileShopPrefKey.CUSTOMER_PASSWORD, null) != null;
            default:
                return false;
        }
    }

    /**
     * Afterwards getAuthType returns ANONYMOUS; the dynamic content flag is left as it is.
     */
    public static void logout(Context context) {
        MobileShopPrefs.removeValue(context, MobileShopPrefKey.TCONNECT_ACCESS_TOKEN);
        MobileShopPrefs.removeValue(context, MobileShopPrefKey.CUSTOMER_USERNAME);
        MobileShopPrefs.removeValue(context, MobileShopPrefKey.CUSTOMER_PASSWORD);
        MobileShopPrefs.removeValue(context, MobileShopPrefKey.CUSTOMER_LOGIN_TIMESTAMP);
    }

    public static void setIsDynamicContentRequired(Context context, boolean required) {
        MobileShopPrefs.saveBoolean(context, MobileShopPrefKey.DYNAMIC_CONTENT_REQUIRED, required);
    }
}
