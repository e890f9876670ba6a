/*
 * Moves values from an older preferences file into the current SharedPrefs keys, then removes the
 * old files. doPrefUpgrade runs only when the legacy XML file exists on disk. It reads every entry
 * through Android's SharedPreferences, copies each recognised legacy key to its current key with a
 * cast to the type stored, and finally deletes both legacy files. Once the legacy file has been
 * deleted, later calls find no file and do nothing.
 */
package de.rendavia.mticket.common;

import android.content.Context;
import android.content.SharedPreferences;

import de.rendavia.android.libesp.MobileShopPrefKey;

import java.io.File;
import java.util.Map;

/**
 * Migrates values from the legacy shared prefs files into SharedPrefs and deletes those files.
 */
public class SharedPrefsUpgrade {
    private static final String TAG = "SharedPrefsUpgrade";

    /**
     * Preference file names without the ".xml" suffix. doPrefUpgrade appends the suffix to build
     * the on-disk paths.
     */
    protected static final String LEGACY_PREFS_NAME = "mTicketPreferences";
    protected static final String LEGACY_TICKEOS_PREFS_NAME = "TickeosPreferences";

    /**
     * Maps each legacy preference key string to a label. doPrefUpgrade compares incoming keys
     * against these strings.
     */
    public enum PrefLabel {
        CUSTOMER_LANGUAGE("language"),
        TICKEOS_INSTANCE("tickeos_instance"),
        CUSTOMER_LOGIN_TIMESTAMP("login_timestamp"),
        CUSTOMER_LOGGED_IN("logged_in"),
        CUSTOMER_STAY_LOGGED_IN("stay_logged_in"),
        CUSTOMER_PURCHASE_CONFIRM_STAY_LOGGED_IN("confirm_logged_in"),
        CUSTOMER_PURCHASE_CONFIRM_LOGGED_IN("confirm_stay_logged_in"),
        CUSTOMER_USERNAME("username"),
        CUSTOMER_PASSWORD("password"),
        CUSTOMER_PURCHASE_CONFIRM_USERNAME("confirm_username"),
        CUSTOMER_PURCHASE_CONFIRM_PASSWORD("confirm_password"),
        LAST_TICKET_SYNC("last_ticket_sync"),
        LAST_PRODUCT_SYNC("last_product_sync"),
        LAST_MANIFEST_SYNC("last_manifest_sync"),
        SERVER_TIME_OFFSET("server_time_offset"),
        LAST_ACTIVE_TAB("last_active_tab"),
        KEEP_INVALID_TICKETS_SEC("keep_invalid_tickets_in_seconds"),
        KEEP_CURRENT_TICKETS_SEC("keep_current_tickets_in_seconds"),
        COLLAPSED_SERVICE_GROUPS("collapsed_service_groups"),
        COLLAPSED_INFO_GROUPS("collapsed_info_groups"),
        COLLAPSED_PAYMENT_GROUPS("collapsed_payment_groups"),
        COLLAPSED_PRODUCT_GROUPS("collapsed_product_groups"),
        SHOW_VALIDITY_HINT("show_validity_hint"),
        PURCHASE_IN_PROGRESS("purchase_in_progress"),
        ANONYMOUS_TYPE("anonymous_type"),
        DEFAULT_PAYMENT_METHOD_SETTABLE("default_payment_method_settable");

        /**
         * The key string under which the value was stored in the legacy file.
         */
        public String key;

        PrefLabel(String key) {
            this.key = key;
        }
    }

    private SharedPrefsUpgrade() {}

    private static SharedPreferences getLegacyPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(LEGACY_PREFS_NAME, Context.MODE_PRIVATE);
        return preferences;
    }

    public static void doPrefUpgrade(Context context) {
        // Resolves to the app path followed by "/shared_prefs/mTicketPreferences.xml". The upgrade
        // decision rests only on this file existing.
        File oldSharedPref = getPrefsFile(context, "/shared_prefs/", LEGACY_PREFS_NAME+".xml");
        boolean upgradeRequired = fileExists(oldSharedPref);
        if (upgradeRequired) {

            LogCat.e(TAG,"PrefUpgradeRequired " + oldSharedPref.getPath() + " found");
            SharedPreferences sharedPref = context.getSharedPreferences(LEGACY_PREFS_NAME, Context.MODE_PRIVATE);

            // MigrateSharedPrefs
            Map<String, ?> sharedPrefsMap = sharedPref.getAll();
            // Each entry is tested against every label in turn. Keys that match no branch are not
            // copied and are lost when the file is deleted below: logged_in, confirm_username,
            // confirm_password and the collapsed_* groups.
            for (Map.Entry<String, ?> entry : sharedPrefsMap.entrySet()) {
                String key = entry.getKey();
                LogCat.v(TAG, "upgrade Label: " + key);

                // Each value is cast to the type its branch expects. A value stored with a
                // different type throws ClassCastException, which leaves the loop before the files
                // are deleted, so the upgrade is attempted again on the next call.
                if (key.equals(PrefLabel.ANONYMOUS_TYPE.key)) {
                    SharedPrefs.saveString(context, MobileShopPrefKey.ANONYMOUS_TYPE, (String) entry.getValue());
                }

                if (key.equals(PrefLabel.CUSTOMER_LANGUAGE.key)) {
                    SharedPrefs.saveString(context, MobileShopPrefKey.CUSTOMER_LANGUAGE, (String) entry.getValue());
                }

                if (key.equals(PrefLabel.CUSTOMER_LOGIN_TIMESTAMP.key)) {
                    SharedPrefs.saveLong(context, MobileShopPrefKey.CUSTOMER_LOGIN_TIMESTAMP, (Long) entry.getValue());
                }

                if (key.equals(PrefLabel.CUSTOMER_PASSWORD.key)) {
                    SharedPrefs.saveString(context, MobileShopPrefKey.CUSTOMER_PASSWORD, (String) entry.getValue());
                }

                if (key.equals(PrefLabel.CUSTOMER_PURCHASE_CONFIRM_LOGGED_IN.key)) {
                    SharedPrefs.saveBoolean(context, MobileShopPrefKey.CUSTOMER_CONFIRMED_PURCHASE, (Boolean) entry.getValue());
                }

                if (key.equals(PrefLabel.CUSTOMER_PURCHASE_CONFIRM_STAY_LOGGED_IN.key)) {
                    SharedPrefs.saveBoolean(context, MobileShopPrefKey.CHECKBOX_CONFIRM_PURCHASE, (Boolean) entry.getValue());
                }

                if (key.equals(PrefLabel.CUSTOMER_STAY_LOGGED_IN.key)) {
                    SharedPrefs.saveBoolean(context, MobileShopPrefKey.CHECKBOX_LOGIN, (Boolean) entry.getValue());
                }

                if (key.equals(PrefLabel.CUSTOMER_USERNAME.key)) {
                    SharedPrefs.saveString(context, MobileShopPrefKey.CUSTOMER_USERNAME, (String) entry.getValue());
                }

                if (key.equals(PrefLabel.DEFAULT_PAYMENT_METHOD_SETTABLE.key)) {
                    SharedPrefs.saveBoolean(context, MobileShopPrefKey.DEFAULT_PAYMENT_METHOD_SETTABLE, (Boolean) entry.getValue());
                }

                if (key.equals(PrefLabel.KEEP_CURRENT_TICKETS_SEC.key)) {
                    // Integer branches use saveInteger, so a legacy value stored as a long would
                    // fail the cast.
                    SharedPrefs.saveInteger(context, MobileShopPrefKey.KEEP_CURRENT_TICKETS_SEC, (Integer) entry.getValue());
                }

                if (key.equals(PrefLabel.KEEP_INVALID_TICKETS_SEC.key)) {
                    SharedPrefs.saveInteger(context, MobileShopPrefKey.KEEP_INVALID_TICKETS_SEC, (Integer) entry.getValue());
                }

                if (key.equals(PrefLabel.LAST_ACTIVE_TAB.key)) {
                    SharedPrefs.saveString(context, MobileShopPrefKey.LAST_ACTIVE_TAB, (String) entry.getValue());
                }

                if (key.equals(PrefLabel.LAST_MANIFEST_SYNC.key)) {
                    SharedPrefs.saveLong(context, MobileShopPrefKey.LAST_MANIFEST_SYNC, (Long) entry.getValue());
                }

                if (key.equals(PrefLabel.LAST_PRODUCT_SYNC.key)) {
                    SharedPrefs.saveLong(context, MobileShopPrefKey.LAST_MANIFEST_SYNC, (Long) entry.getValue());
                }

                if (key.equals(PrefLabel.LAST_TICKET_SYNC.key)) {
                    SharedPrefs.saveLong(context, MobileShopPrefKey.LAST_TICKET_SYNC, (Long) entry.getValue());
                }

                if (key.equals(PrefLabel.PURCHASE_IN_PROGRESS.key)) {
                    SharedPrefs.saveBoolean(context, MobileShopPrefKey.PURCHASE_IN_PROGRESS, (Boolean) entry.getValue());
                }

                if (key.equals(PrefLabel.SERVER_TIME_OFFSET.key)) {
                    SharedPrefs.saveLong(context, MobileShopPrefKey.SERVER_TIME_OFFSET, (Long) entry.getValue());
                }

                if (key.equals(PrefLabel.SHOW_VALIDITY_HINT.key)) {
                    SharedPrefs.saveBoolean(context, MobileShopPrefKey.SHOW_VALIDITY_HINT, (Boolean) entry.getValue());
                }

                if (key.equals(PrefLabel.TICKEOS_INSTANCE.key)) {
                    SharedPrefs.saveString(context, MobileShopPrefKey.TICKEOS_INSTANCE, (String) entry.getValue());
                }


            }

            // Deletion happens only after every entry has been copied. The TickeosPreferences file
            // is removed without being read, and a missing file is skipped.
            deleteFile(oldSharedPref);
            deleteFile(getPrefsFile(context, "/shared_prefs/", LEGACY_TICKEOS_PREFS_NAME+".xml"));
        }
    }


    //*** helper ------------------

    private static File getPrefsFile(Context context, String root, String filename) {
        return new File(DeviceUtils.getAppPath(context) + root + filename);
    }

    private static boolean fileExists(File file) {
        return file != null && file.exists();
    }

    /**
     * Returns true only when the file existed and File.delete succeeded; the callers above ignore
     * the result.
     */
    private static boolean deleteFile(File file) {
        if (file != null && file.exists()) {
            return file.delete();
        }
        return false;
    }
}
