/*
 * Registers this device for push messages with GCM and with the backend. register runs on the
 * RxJava 1 io scheduler and first checks that Google Play services is available. It then builds a
 * PushInstallation from the Android ID, a freshly requested GCM token, the last known ID and
 * token, and the default locale. It sends the PushInstallation through PushInstallationRestAdapter
 * and writes the new values to GcmPreferencesWrapper. A fair semaphore with one permit lets one
 * registration run at a time; it is released in the success or error callback.
 */
package com.ixtatia.cynenix.android.notification;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.ixtatia.cynenix.android.models.v9.PushInstallation;
import com.ixtatia.cynenix.android.networking.services.PushInstallationRestAdapter;
import com.ixtatia.cynenix.android.sharedpreferences.GcmPreferencesWrapper;
import com.ixtatia.cynenix.android.utils.LogUtil;
import com.ixtatia.cynenix.android.utils.NetworkUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class GcmManager {

    private static final String TAG = GcmManager.class.getSimpleName();

    /**
     * States for the log: register emits INSTALLED on success, and its error path logs UNKNOWN.
     */
    private enum Status {
        INSTALLED,
        UNINSTALLED,
        UPDATED,
        RECOVERED_INSTALLED,
        RECOVERED_UNINSTALLED,
        UNKNOWN
    }

    private GoogleCloudMessaging gcm;
    private PushInstallationRestAdapter pushInstallationService;
    private GcmPreferencesWrapper gcmPreferences;
    private Context context;
    /**
     * Single-permit fair semaphore that serialises register: a second call blocks its io thread in
     * acquire until the first call's callback releases the permit.
     */
    private Semaphore semaphore;

    public GcmManager(PushInstallationRestAdapter pushInstallationService, Context context) {
        this.context = context;
        gcm = GoogleCloudMessaging.getInstance(context);
        gcmPreferences = new GcmPreferencesWrapper(context);
        this.pushInstallationService = pushInstallationService;
        semaphore = new Semaphore(1, true);
    }

    public void register() {
        Observable<Status> register = Observable.create((Subscriber<? super Status> subscriber) -> {
            try {
                semaphore.acquire();
                // Any result other than SUCCESS, such as missing, outdated or disabled Play
                // services, ends in onError with that code, and no registration is sent.
                int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
                if (errorCode == ConnectionResult.SUCCESS) {
                    PushInstallation pushInstallation = buildPushInstallation();
                    // The REST result goes only to Timber; saveInSharedPref runs right after
                    // subscribing, whatever the server answers.
                    pushInstallationService.register(pushInstallation)
                            .subscribe(response -> Timber.i("Push instalation registered"), Timber::e);
                    saveInSharedPref(pushInstallation);
                    subscriber.onNext(Status.INSTALLED);
                } else {
                    subscriber.onError(new GooglePlayServicesNotAvailableException(errorCode));
                }
            } catch (InterruptedException | IOException | PackageManager.NameNotFoundException e) {
                subscriber.onError(e);
            }
            // onCompleted also runs after onError; the subscriber wrapper that RxJava 1's
            // subscribe adds ignores it once an error has been delivered.
            subscriber.onCompleted();
        });
        register.subscribeOn(Schedulers.io())
                .subscribe(
                        o -> {
                            LogUtil.i(TAG, "Push status: " + o);
                            semaphore.release();
                        },
                        e -> {
                            LogUtil.i(TAG, "Push status: " + Status.UNKNOWN);
                            LogUtil.logException(e);
                            semaphore.release();
                        });
    }

    /**
     * Records the device ID, the token, the app version name and the OS release of the
     * registration just sent.
     */
    private void saveInSharedPref(PushInstallation pushInstallation) {
        gcmPreferences.setDeviceId(pushInstallation.deviceId);
        gcmPreferences.setPushToken(pushInstallation.pushToken);
        gcmPreferences.setLastAppVersion(NetworkUtils.getVersionName());
        gcmPreferences.setLastOsVersion(Build.VERSION.RELEASE);
    }

    /**
     * getPushToken makes a blocking request to GCM, so this has to run off the main thread, as it
     * does inside register.
     */
    private PushInstallation buildPushInstallation() throws PackageManager.NameNotFoundException, IOException {
        String pushToken =  getPushToken();
        // Only whether a token arrived is logged, never the token value.
        Log.i(TAG, "GCM Registration Token : " + (pushToken != null ? "<received>" : "null"));
        Log.i(TAG, "GCM DeviceID           : " + getDeviceId());
        Log.i(TAG, "GCM Sender ID          : " + getSenderId());


        // Arguments in order: current Android ID, last known device ID, new token, last known
        // token, and the locale string such as en_US.
        return new PushInstallation(
                getDeviceId(),
                gcmPreferences.getLastKnownDeviceId(),
                pushToken,
                gcmPreferences.getLastKnownPushToken(),
                Locale.getDefault().toString()
        );
    }

    public String getPushToken() throws PackageManager.NameNotFoundException, IOException {
        InstanceID instanceID = InstanceID.getInstance(context);
       // Requests a token for the sender ID with the GCM scope. getToken blocks, and it throws
       // IOException on failure, which reaches register's onError.
       String registrationToken = instanceID.getToken(getSenderId(), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        Log.i(TAG, "GCM Registration Token: " + (registrationToken != null ? "<received>" : "null") + " for deviceID " + getDeviceId());


        return registrationToken;
    }

    /**
     * Reads the sender_id string from the application's manifest meta-data and drops its first
     * three characters, the "id:" prefix, so "id:123" gives "123". A missing meta-data bundle or
     * key makes this throw NullPointerException.
     */
    public String getSenderId() throws PackageManager.NameNotFoundException {
        String senderIdKey = "sender_id";
        String senderIdPrefix = "id:";
        ContextWrapper contextWrapper = new ContextWrapper(context);
        return contextWrapper
                .getPackageManager()
                .getApplicationInfo(contextWrapper.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(senderIdKey)
                .substring(senderIdPrefix.length());
    }

    /**
     * Reads Settings.Secure.ANDROID_ID again on every call; one buildPushInstallation reads it
     * three times.
     */
    public String getDeviceId() {
        return Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID
        );
    }


}
