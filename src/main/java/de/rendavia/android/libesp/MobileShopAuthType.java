package de.rendavia.android.libesp;

/**
 * How signed requests authenticate against the mobile shop.
 */
public enum MobileShopAuthType {
    ANONYMOUS, USER_PASSWORD, TCONNECT
}
