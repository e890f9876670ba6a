/*
 * Holds build metadata and boolean feature switches as compile-time constants, including a logging
 * flag and whether users may choose the backend.
 */
package de.rendavia.mticket.response;

public class BuildInfo {
    public static final String SVN_REVISION_TICKETKAUF = "61496";
    public static final String SVN_REVISION_MTICKET = "61850";
    public static final String BUILD_DATE_TIME = "2017-01-12 16:06";
    public static final String BACKENDS = "BackendCynenixLive";
    public static final boolean BACKEND_SELECTABLE_BY_USER = false;
    public static final String MOBILE_SHOP_VERSION = "2017.04";
    public static final boolean LOGGING = false;
    public static final boolean SHOW_INITIAL_FRAGMENT_AFTER_PURCHASE = false;
}
