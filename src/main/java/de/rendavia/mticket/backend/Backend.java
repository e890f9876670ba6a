/*
 * Describes one server configuration for the app. Subclasses supply its identity through the
 * abstract getters, such as key, name, host, theme and app name. This base class supplies defaults
 * for certificate and keystore handling, crash reporting, feature switches, webview registration,
 * currency and time zone. Every endpoint URL is built the same way: the static protocol, the
 * subclass's host, the route and a per-endpoint path. `BackendManager` uses `isValid` and
 * `isDefault` to decide whether an instance is registered and whether it becomes the default.
 */
package de.rendavia.mticket.backend;

import android.os.Build;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Currency;
import java.util.TimeZone;

public abstract class Backend {

    /**
     * Static and named after `Backend`, so every subclass that logs with it gets the same tag.
     */
    protected static final String logTag = Backend.class.getSimpleName();

    /**
     * Has no setter in this class, so it stays false unless a subclass overrides `isDefault`;
     * `BackendManager` records the key of a backend that reports true as the default key.
     */
    private boolean defaultFlag = false;
    private boolean verifyCertificates = true;
    private boolean customKeystore = false;
    private String keystoreName = "";
    private String keystorePassword = "";

    private boolean reportCrash = false;
    private String crashReportUrl = "https://crash.example/crashreport.php/crashreport/newCrashReport.json";

    private boolean sortTicketZones = true;

    private boolean inflateOptionsMenu = true;

    private boolean featureFavorites = true;
    private boolean featureForgotPassword = false;
    private boolean featureTicketControlNfc = false;
    private boolean featureTicketControlBrightness = false;
    private boolean featureTicketNotifications = false;
    private boolean featureAnonymousPurchase = false;

    private boolean usesWebviewRegistration = false;
    private String webviewRegistrationKeyUsername = "username";
    private String webviewRegistrationUrl;
    private String webviewRegistrationDonePath;

    private String infoOptionsFilename = "info_options";
    private String serviceOptionsFilename = "service_options";

    /**
     * Static, so these values are shared by every backend instance; `getURL` combines them with
     * each endpoint path.
     */
    private static String protocol = "https";
    private static String route = "/index.php/mobileService/";

    /**
     * These public static paths are appended to the route. Reassigning one changes that endpoint
     * for every backend at once.
     */
    public static String webservice_path_buy = "buy";
    public static String webservice_path_cart_price = "cartPrice";
    public static String webservice_path_customer_confirmation_send = "customer/confirmation/email/send";
    public static String webservice_path_customer_credit = "customer/credit";
    public static String webservice_path_customer_data_fields = "customer/fields";
    public static String webservice_path_customer_data_save = "customer/save";
    public static String webservice_path_customer_forgot_password = "customer/password/reset";
    public static String webservice_path_customer_password_fields = "customer/password/fields";
    public static String webservice_path_customer_password_save = "customer/password/save";
    public static String webservice_path_log = "log";
    public static String webservice_path_manifest = "manifest";
    public static String webservice_path_payment_method_add = "payment_method/add";
    public static String webservice_path_payment_method_list = "payment_method/list";
    public static String webservice_path_payment_method_remove = "payment_method/remove";
    public static String webservice_path_payment_method_set_default = "payment_method/set_default";
    public static String webservice_path_product = "product";
    public static String webservice_path_product_price = "productPrice";
    public static String webservice_path_resource_list = "resource_list";
    public static String webservice_path_sync = "sync";
    public static String webservice_path_ticket = "ticket";

    public boolean isDefault() {
        return defaultFlag;
    }

    /**
     * Joins the app name, app version, API version and key with slashes, then adds device and OS
     * details in parentheses. With the default versions it has the shape name/2017.04/2017.04/key
     * (maker device - 'model'; Android; release, SDK: level).
     */
    public String getUserAgent() {

        String device = Build.MANUFACTURER + " " + Build.DEVICE + " - '" + Build.MODEL + "'";

        String android = Build.VERSION.RELEASE + ", SDK: " + Build.VERSION.SDK_INT;

        return (getAppName() + "/" + getAppVersion() + "/" + getAPIVersion() + "/" + getKey()
                + " (" + device + "; Android; " + android + ")");
    }

    public boolean shouldVerifyCertificates() {
        return verifyCertificates;
    }

    /**
     * Always false in this base class; a subclass has to override it to turn signature checks on.
     */
    public boolean shouldVerifyTicketSignature() {
        return false;
    }

    public boolean hasCustomKeystore() {
        return customKeystore;
    }

    public String getKeystoreName() {
        return keystoreName;
    }

    public String getKeystorePassword() {
        return keystorePassword;
    }

    public boolean shouldReportCrash() {
        return reportCrash;
    }

    public String getCrashReportUrl() {
        return crashReportUrl;
    }

    public boolean shouldSortTicketZones() {
        return sortTicketZones;
    }

    public boolean shouldInfalteOptionsMenu() {
        return inflateOptionsMenu;
    }

    public boolean hasFeatureFavorites() {
        return featureFavorites;
    }

    public boolean hasFeatureForgotPassword() {
        return featureForgotPassword;
    }

    public boolean hasFeatureTicketControlNfc() {
        return featureTicketControlNfc;
    }

    public boolean hasFeatureTicketControlBrightness() {
        return featureTicketControlBrightness;
    }

    public boolean hasFeatureTicketNotifications() {
        return featureTicketNotifications;
    }

    public boolean hasFeatureAnonymousPurchase() {
        return featureAnonymousPurchase;
    }

    /**
     * These four feature checks have no backing field and always return false here, so only an
     * override can enable them.
     */
    public boolean hasFeatureBeaconTicketInspection() {
        return false;
    }

    public boolean hasFeatureGeolocationStation() {
        return false;
    }

    public boolean hasFeatureMajorCustomer() {
        return false;
    }

    public boolean hasFeatureShoppingCart() {
        return false;
    }

    public String getProtocol() {
        return protocol;
    }

    /**
     * Null and the empty string both count as having no host.
     */
    public boolean hasHost() {
        return getHost() != null && getHost().length() > 0;
    }

    public String getRoute() {
        return route;
    }

    /**
     * Uses the host of the concrete subclass, so every endpoint getter below depends on `getHost`.
     */
    private URL getUrlForPath(String path) {
        return getURL(getHost(), path);
    }

    /**
     * The protocol comes from the static field, not from `getProtocol`, so overriding
     * `getProtocol` has no effect here, while overriding `getRoute` does. For path "sync", the
     * file part is "/index.php/mobileService/sync". A `MalformedURLException` is swallowed and
     * null is returned, so callers must be ready for a null URL.
     */
    public URL getURL(String host, String path) {
        URL url = null;
        try {
            url = new URL(protocol, host, getRoute() + path);
        } catch (MalformedURLException e) {
            // invalid URL: null is returned
        }
        return url;
    }

    /**
     * Each endpoint getter below is just `getUrlForPath` with its own static path, so each of them
     * can return null in the same way.
     */
    public URL getManifestUrl() {
        return getUrlForPath(webservice_path_manifest);
    }

    public URL getProductUrl() {
        return getUrlForPath(webservice_path_product);
    }

    public URL getProductPriceUrl() {
        return getUrlForPath(webservice_path_product_price);
    }

    public URL getCartPriceUrl() {
        return getUrlForPath(webservice_path_cart_price);
    }

    public URL getBuyUrl() {
        return getUrlForPath(webservice_path_buy);
    }

    public URL getSyncUrl() {
        return getUrlForPath(webservice_path_sync);
    }

    public URL getTicketUrl() {
        return getUrlForPath(webservice_path_ticket);
    }

    public URL getLogUrl() {
        return getUrlForPath(webservice_path_log);
    }

    public URL getResourceListUrl() {
        return getUrlForPath(webservice_path_resource_list);
    }

    public URL getPaymentMethodListUrl() {
        return getUrlForPath(webservice_path_payment_method_list);
    }

    public URL getPaymentMethodAddUrl() {
        return getUrlForPath(webservice_path_payment_method_add);
    }

    public URL getPaymentMethodRemoveUrl() {
        return getUrlForPath(webservice_path_payment_method_remove);
    }

    public URL getPaymentMethodSetDefaultUrl() {
        return getUrlForPath(webservice_path_payment_method_set_default);
    }

    public URL getCustomerDataFieldsUrl() {
        return getUrlForPath(webservice_path_customer_data_fields);
    }

    public URL getCustomerDataSaveUrl() {
        return getUrlForPath(webservice_path_customer_data_save);
    }

    public URL getCustomerCreditUrl() {
        return getUrlForPath(webservice_path_customer_credit);
    }

    public URL getCustomerForgotPasswordUrl() {
        return getUrlForPath(webservice_path_customer_forgot_password);
    }

    public URL getCustomerPasswortChangeFieldsUrl() {
        return getUrlForPath(webservice_path_customer_password_fields);
    }

    public URL getCustomerPasswortChangeSaveUrl() {
        return getUrlForPath(webservice_path_customer_password_save);
    }

    public URL getCustomerConfirmationSendUrl() {
        return getUrlForPath(webservice_path_customer_confirmation_send);
    }

    public boolean usesWebviewRegistration() {
        return usesWebviewRegistration;
    }

    public String getWebviewRegistrationUrl() {
        return webviewRegistrationUrl;
    }

    public String getWebviewRegistrationDonePath() {
        return webviewRegistrationDonePath;
    }

    public String getWebviewRegistrationKeyUsername() {
        return webviewRegistrationKeyUsername;
    }

    public String getInfoOptionsFilename() {
        return infoOptionsFilename;
    }

    public String getServiceOptionsFilename() {
        return serviceOptionsFilename;
    }

    /**
     * Fixed at euro and Berlin time; a backend for another region has to override these.
     */
    public Currency getCurrency() {
        return Currency.getInstance("EUR");
    }

    public TimeZone getTimeZone() {
        return TimeZone.getTimeZone("Europe/Berlin");
    }

    /**
     * @return {@code true} if the backend values needed for operation are set
     */
    public boolean isValid() {
        // Checks that key, name, theme and app version are all non-null and non-empty; the host is
        // not checked. `BackendManager.addBackend` silently drops any backend that fails this
        // check.
        if (getKey() == null || getKey().length() == 0) {
            return false;
        }

        if (getName() == null || getName().length() == 0) {
            return false;
        }

        if (getTheme() == null || getTheme().length() == 0) {
            return false;
        }

        if (getAppVersion() == null || getAppVersion().length() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Setters for app name and API key are left to subclasses; this class holds no field for
     * either.
     */
    public abstract void setAppName(String appName);

    public abstract String getAPIKey();

    /**
     * Appears in the user agent next to the app version, and by default has the same value.
     */
    public String getAPIVersion() {
        return "2017.04";
    }

    public abstract void setAPIKey(String apiKey);

    public abstract String getHost();

    public abstract String getTheme();

    public abstract String getAppName();

    public abstract String getVuName();

    public abstract String getVuRole();

    public abstract String getName();

    public abstract String getKey();

    /**
     * Because this default is non-empty, the app-version check in `isValid` can fail only when a
     * subclass overrides this method.
     */
    public String getAppVersion() {
        return "2017.04";
    }
}
