/*
 * Screens extend this class to get a layout, an optional toolbar-backed action bar and Function0
 * accessors to shared services. onCreate sets the layout first so that setupActionBar can find the
 * toolbar inside it, and only then applies the title, which lands in the installed bar.
 * setupActionBar reads the hide, home-as-up and toolbar hooks again on every call, so a subclass
 * can safely call it a second time, as BookingPrerequisitesActivity does. The Up button is routed
 * to onHomePressed, which subclasses may override.
 */
package com.ixtatia.cynenix.android.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.networking.CynenixClassicSdk;
import com.ixtatia.cynenix.android.networking.services.FavoritesServiceHelper;
import com.ixtatia.cynenix.android.networking.services.MobilityPointServiceHelper;
import com.ixtatia.cynenix.android.networking.services.OrderServiceHelper;
import com.ixtatia.cynenix.android.networking.services.PlacesServiceHelper;
import com.ixtatia.cynenix.android.networking.services.TripSearchServiceHelper;
import com.ixtatia.cynenix.android.notification.GcmManager;
import com.ixtatia.cynenix.android.utils.CustomMoshiInstance;
import com.github.salomonbrys.kodein.KodeinAware;
import com.github.salomonbrys.kodein.TypeToken;
import com.cynenix.account.AccountManager;
import com.cynenix.network.environment.EnvironmentManager;

import io.realm.Realm;
import kotlin.jvm.functions.Function0;

/**
 * Base of the app's screens: inflates getLayoutId in onCreate and, where the screen names a
 * toolbar, sets up the action bar there; setupActionBar installs the toolbar only once, since
 * AppCompat ignores setTitle after a second install. onPause clears the current view class the
 * screens register in onResume. The providers resolve from the application's Kodein on each
 * invoke.
 */
public abstract class ActionBarBaseActivity extends AppCompatActivity {

    /**
     * Each field holds only a lambda, so constructing the activity resolves no service. The Kodein
     * lookup happens when a caller invokes the Function0.
     */
    private final Function0<CynenixClassicSdk> cynenixClassicSdk = provider(new CynenixClassicSdkTypeReference());
    private final Function0<OrderServiceHelper> orderService = provider(new OrderServiceHelperTypeReference());
    private final Function0<PlacesServiceHelper> placesService = provider(new PlacesServiceHelperTypeReference());
    private final Function0<TripSearchServiceHelper> tripSearchService = provider(new TripSearchServiceHelperTypeReference());
    private final Function0<FavoritesServiceHelper> favoritesServiceHelper = provider(new FavoritesServiceHelperTypeReference());
    private final Function0<MobilityPointServiceHelper> mobilityPointService = provider(new MobilityPointServiceHelperTypeReference());
    private final Function0<GcmManager> gcmManager = provider(new GcmManagerTypeReference());
    private final Function0<EnvironmentManager> environmentManager = provider(new EnvironmentManagerTypeReference());
    private final Function0<AccountManager> accountManager = provider(new AccountManagerTypeReference());
    private final Function0<CustomMoshiInstance> moshi = provider(new CustomMoshiInstanceTypeReference());
    private final Function0<Realm> realm = provider(new RealmTypeReference());

    /**
     * This class only stores and returns it and never reads it itself.
     */
    private View containerView;

    protected abstract int getLayoutId();

    /**
     * 0 means no toolbar.
     */
    protected int getToolbarID() {
        return 0;
    }

    /**
     * 0 leaves the title unchanged.
     */
    public int getTitleResId() {
        return 0;
    }

    /**
     * When true, setupActionBar installs no toolbar and hides any action bar the theme already
     * provides.
     */
    protected boolean hideActionBar() {
        return false;
    }

    /**
     * Read on each setupActionBar call that finds a visible action bar.
     */
    public boolean showHomeAsUp() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setupActionBar, which looks the toolbar up inside this layout.
        setContentView(getLayoutId());
        if (getToolbarID() != 0) {
            setupActionBar();
        }
        int titleResId = getTitleResId();
        if (titleResId != 0) {
            // Runs after the toolbar is installed so the title shows there. For example,
            // BookingPrerequisitesActivity returns R.string.booking_prerequisites_title, and that
            // text becomes the bar's title.
            setTitle(titleResId);
        }
    }

    protected void setupActionBar() {
        // Installation is skipped when the bar is to be hidden, and when an action bar already
        // exists, whether from an earlier call or from the theme.
        if (!hideActionBar() && getSupportActionBar() == null) {
            // The cast assumes the view with that id is a Toolbar. If no such view is in the
            // layout, findViewById gives null and nothing is installed.
            Toolbar toolbar = getToolbarID() != 0 ? (Toolbar) findViewById(getToolbarID()) : null;
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        ActionBar actionBar = getSupportActionBar();
        // There is neither an installed toolbar nor a theme bar, so there is nothing to configure.
        if (actionBar == null) {
            return;
        }
        // Checked again because the hide case skipped installation above but may still face a bar
        // supplied by the theme.
        if (hideActionBar()) {
            actionBar.hide();
        } else {
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp());
        }
    }

    @Override
    protected void onPause() {
        // A push arriving while no screen is resumed becomes a system notification.
        CynenixApp.Companion.clearCurrentViewClass();
        super.onPause();
    }

    /**
     * Up in the action bar; closes the screen.
     */
    protected void onHomePressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id of the Up button. Returning true consumes the event so the
        // superclass handling does not also run.
        if (item.getItemId() == android.R.id.home) {
            onHomePressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public View getContainerView() {
        return containerView;
    }

    public void setContainerView(View containerView) {
        this.containerView = containerView;
    }

    public Function0<CynenixClassicSdk> getCynenixClassicSdk() {
        return cynenixClassicSdk;
    }

    public Function0<OrderServiceHelper> getOrderService() {
        return orderService;
    }

    public Function0<PlacesServiceHelper> getPlacesService() {
        return placesService;
    }

    public Function0<TripSearchServiceHelper> getTripSearchService() {
        return tripSearchService;
    }

    public Function0<FavoritesServiceHelper> getFavoritesServiceHelper() {
        return favoritesServiceHelper;
    }

    public Function0<MobilityPointServiceHelper> getMobilityPointService() {
        return mobilityPointService;
    }

    public Function0<GcmManager> getGcmManager() {
        return gcmManager;
    }

    public Function0<EnvironmentManager> getEnvironmentManager() {
        return environmentManager;
    }

    public Function0<AccountManager> getAccountManager() {
        return accountManager;
    }

    public Function0<CustomMoshiInstance> getMoshi() {
        return moshi;
    }

    public Function0<Realm> getRealm() {
        return realm;
    }

    /**
     * Invoking the lambda casts the application to KodeinAware and throws ClassCastException if it
     * does not implement it. Whether repeated calls return the same instance depends on how the
     * type is bound in Kodein.
     */
    private static <T> Function0<T> provider(TypeToken<T> type) {
        return () -> ((KodeinAware) CynenixApp.Companion.getApp()).getKodein().getTyped().instance(type);
    }
}
