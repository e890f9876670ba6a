/*
 * Shared base for fragments. onCreate creates a SnackbarManager, which onDestroy tears down, and
 * onCreateView inflates getLayoutId. onResume registers three receivers on the host activity and
 * onPause unregisters them, so the notification, airplane-mode and location hooks fire only while
 * the fragment is resumed. These two methods must stay paired: unregistering a receiver that was
 * never registered throws, and a receiver left registered outlives the fragment's pause. Each
 * service accessor is a Function0 that resolves its type from the application's Kodein container
 * when invoked.
 */
package com.ixtatia.cynenix.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.andretietz.retroauth.AuthAccountManager;
import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.models.v9.PushNotification;
import com.ixtatia.cynenix.android.networking.CynenixClassicSdk;
import com.ixtatia.cynenix.android.networking.services.FavoritesServiceHelper;
import com.ixtatia.cynenix.android.networking.services.MobilityPointServiceHelper;
import com.ixtatia.cynenix.android.networking.services.OrderServiceHelper;
import com.ixtatia.cynenix.android.networking.services.PlacesServiceHelper;
import com.ixtatia.cynenix.android.networking.services.TripSearchServiceHelper;
import com.ixtatia.cynenix.android.notification.GcmManager;
import com.ixtatia.cynenix.android.notification.NotificationHelper;
import com.ixtatia.cynenix.android.snackbar.SnackbarManager;
import com.ixtatia.cynenix.android.utils.CustomMoshiInstance;
import com.ixtatia.cynenix.android.utils.LocationUtils;
import com.github.salomonbrys.kodein.KodeinAware;
import com.github.salomonbrys.kodein.TypeToken;
import com.cynenix.account.AccountManager;
import com.cynenix.network.environment.CynenixEnvironmentManager;
import com.squareup.whorlwind.SharedPreferencesStorage;
import com.squareup.whorlwind.Whorlwind;

import io.realm.Realm;
import kotlin.jvm.functions.Function0;
import timber.log.Timber;

/**
 * Base of the app's fragments: inflates getLayoutId, shows getTitle while resumed and, while
 * resumed, forwards push notifications, airplane-mode and location-provider changes to the hooks.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * These fields hold only lambdas, so creating the fragment resolves nothing. Callers invoke
     * the Function0 whenever they need the service.
     */
    private final Function0<CynenixClassicSdk> cynenixClassicSdk = provider(new CynenixClassicSdkTypeReference());
    private final Function0<AccountManager> accountManager = provider(new AccountManagerTypeReference());
    private final Function0<AuthAccountManager> authManager = provider(new AuthAccountManagerTypeReference());
    private final Function0<Realm> realm = provider(new RealmTypeReference());
    private final Function0<PlacesServiceHelper> placesService = provider(new PlacesServiceHelperTypeReference());
    private final Function0<OrderServiceHelper> orderService = provider(new OrderServiceHelperTypeReference());
    private final Function0<MobilityPointServiceHelper> mobilityPointService = provider(new MobilityPointServiceHelperTypeReference());
    private final Function0<FavoritesServiceHelper> favoritesServiceHelper = provider(new FavoritesServiceHelperTypeReference());
    private final Function0<TripSearchServiceHelper> tripSearchService = provider(new TripSearchServiceHelperTypeReference());
    private final Function0<GcmManager> gcmManager = provider(new GcmManagerTypeReference());
    /**
     * Typed to the concrete CynenixEnvironmentManager, whereas the activity bases resolve the
     * EnvironmentManager interface. Kodein therefore needs a binding for this concrete type.
     */
    private final Function0<CynenixEnvironmentManager> environmentManager = provider(new CynenixEnvironmentManagerTypeReference());
    private final Function0<CustomMoshiInstance> moshi = provider(new CustomMoshiInstanceTypeReference());
    private final Function0<SharedPreferencesStorage> fingerprintSharedStorage = provider(new SharedPreferencesStorageTypeReference());
    private final Function0<Whorlwind> fingerprintAuthenticator = provider(new WhorlwindTypeReference());
    private final Function0<FingerprintManagerCompat> fingerprintManagerCompat = provider(new FingerprintManagerCompatTypeReference());

    /**
     * This class only stores and returns it.
     */
    private View containerView;
    private SnackbarManager snackbarManager;

    /**
     * GCM delivers pushes as an ordered broadcast; a receiver here may abort it.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A null parse result is ignored. Any exception is logged rather than thrown, so a
                // malformed push does not crash the fragment.
                PushNotification pushNotification = NotificationHelper.parseIntent(intent);
                if (pushNotification != null) {
                    // Passes the receiver itself so an override can call abortBroadcast, which
                    // keeps lower-priority receivers of the same ordered broadcast from seeing the
                    // push.
                    onNotificationReceived(this, pushNotification);
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    };

    private final BroadcastReceiver airplaneModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The system puts the new mode in the "state" extra. If the extra is absent, false is
            // used.
            onAirplaneModeChanged(intent.getBooleanExtra("state", false));
        }
    };

    private final BroadcastReceiver locationProviderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's contents are not read; the current provider is looked up from the
            // context each time.
            onLocationProviderChanged(LocationUtils.getLocationProvider(context));
        }
    };

    public abstract int getLayoutId();

    /**
     * Title shown in the host's action bar while resumed; null leaves it unchanged.
     */
    protected String getTitle() {
        return null;
    }

    /**
     * The default does nothing, so the push continues to lower-priority receivers.
     */
    protected void onNotificationReceived(BroadcastReceiver receiver, PushNotification pushNotification) {
    }

    /**
     * state is true when airplane mode has just been turned on.
     */
    protected void onAirplaneModeChanged(boolean state) {
    }

    /**
     * Receives the provider that is current now, not a description of what changed.
     */
    protected void onLocationProviderChanged(LocationUtils.LocationProvider locationProvider) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One manager per fragment instance. It exists from here until onDestroy.
        snackbarManager = new SnackbarManager(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        String title = getTitle();
        if (title != null) {
            // Needs the host activity, which is attached while the fragment is resumed.
            getActivity().setTitle(title);
        }
        Context context = getActivity();
        // Listens for the C2DM receive action, limited to this package's category. Priority 1 puts
        // this receiver ahead of default-priority receivers of the ordered broadcast.
        IntentFilter notificationFilter = new IntentFilter("com.google.android.c2dm.intent.RECEIVE");
        notificationFilter.addCategory(context.getPackageName());
        notificationFilter.setPriority(1);
        // With the permission argument set, only broadcasters that hold the C2DM SEND permission
        // reach this receiver.
        context.registerReceiver(notificationReceiver, notificationFilter, "com.google.android.c2dm.permission.SEND", null);
        context.registerReceiver(airplaneModeReceiver, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        context.registerReceiver(locationProviderReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    public void onPause() {
        // Pairs with the setCurrentViewClass that fragments call in onResume.
        CynenixApp.Companion.clearCurrentViewClass();
        // Uses the same activity as onResume, so each unregister matches the registration made
        // there.
        Context context = getActivity();
        context.unregisterReceiver(notificationReceiver);
        context.unregisterReceiver(airplaneModeReceiver);
        context.unregisterReceiver(locationProviderReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Must run before the field is nulled on the next line.
        snackbarManager.destroy();
        snackbarManager = null;
        super.onDestroy();
    }

    /**
     * Null before onCreate and after onDestroy.
     */
    public SnackbarManager getSnackbarManager() {
        return snackbarManager;
    }

    public View getContainerView() {
        return containerView;
    }

    public void setContainerView(View containerView) {
        this.containerView = containerView;
    }

    /**
     * The view from onCreateView; throws if there is none (yet).
     */
    public final View requireView() {
        // getView returns null before onCreateView and after onDestroyView.
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }

    protected void hideKeyboard(View view) {
        // Relies on the view's window token, so the keyboard closes only if the view is attached
        // to a window.
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public Function0<CynenixClassicSdk> getCynenixClassicSdk() {
        return cynenixClassicSdk;
    }

    public Function0<AccountManager> getAccountManager() {
        return accountManager;
    }

    public Function0<AuthAccountManager> getAuthManager() {
        return authManager;
    }

    public Function0<Realm> getRealm() {
        return realm;
    }

    public Function0<PlacesServiceHelper> getPlacesService() {
        return placesService;
    }

    public Function0<OrderServiceHelper> getOrderService() {
        return orderService;
    }

    public Function0<MobilityPointServiceHelper> getMobilityPointService() {
        return mobilityPointService;
    }

    public Function0<FavoritesServiceHelper> getFavoritesServiceHelper() {
        return favoritesServiceHelper;
    }

    public Function0<TripSearchServiceHelper> getTripSearchService() {
        return tripSearchService;
    }

    public Function0<GcmManager> getGcmManager() {
        return gcmManager;
    }

    public Function0<CynenixEnvironmentManager> getEnvironmentManager() {
        return environmentManager;
    }

    public Function0<CustomMoshiInstance> getMoshi() {
        return moshi;
    }

    public Function0<SharedPreferencesStorage> getFingerprintSharedStorage() {
        return fingerprintSharedStorage;
    }

    public Function0<Whorlwind> getFingerprintAuthenticator() {
        return fingerprintAuthenticator;
    }

    public Function0<FingerprintManagerCompat> getFingerprintManagerCompat() {
        return fingerprintManagerCompat;
    }

    /**
     * Same lookup as in the activity bases. Invoking it throws ClassCastException unless the
     * application implements KodeinAware.
     */
    private static <T> Function0<T> provider(TypeToken<T> type) {
        return () -> ((KodeinAware) CynenixApp.Companion.getApp()).getKodein().getTyped().instance(type);
    }
}
