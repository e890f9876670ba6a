/*
 * Hosts the main screen's three tabs (map, connections and options), backed by MspMapFragment,
 * ConnectionsFragment and UserProfileFragment, each in its own container. setupActionBar, called
 * from onCreate, rebuilds the tabs and attaches TabLayoutListener. On each selection the listener
 * hides every fragment, then shows or adds the one tagged for that tab. Launch intents carry
 * "connection_id" and "tab_pos" extras that choose the starting tab. The activity also requests
 * location permission, stores favorite places in Realm, checks server compatibility and loads a
 * new-user promotion that changes the options tab icon; onDestroy disposes the subscriptions.
 */
package com.ixtatia.cynenix.android.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.fragments.ConnectionsFragment;
import com.ixtatia.cynenix.android.fragments.MspMapFragment;
import com.ixtatia.cynenix.android.fragments.UserProfileFragment;
import com.ixtatia.cynenix.android.models.v1.DiscountBalancePromotion;
import com.ixtatia.cynenix.android.models.v1.Promotion;
import com.ixtatia.cynenix.android.provider.ConnectionsProvider;
import com.ixtatia.cynenix.android.sharedpreferences.OnboardingSharedPreferences;
import com.ixtatia.cynenix.android.utils.rxutils.ObservableIoTransformer;
import com.ixtatia.cynenix.android.views.DiscountPromoView;
import com.cynenix.network.CynenixAuthenticationActivity;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;

import timber.log.Timber;

public class MainActivity extends ActionBarBaseActivity {

	private final static String TAG = MainActivity.class.getName();

	private OnboardingSharedPreferences onboardingSharedPreferences;

	private View mapContainer = null;
	private View connectionContainer = null;
	private View userProfileContainer = null;

	// the index of the currently selected tab
	private int selectedTab = 0;

	/**
	 * Held apart from subscriptions because getPromotion does not add it to the composite, so
	 * onDestroy disposes it on its own.
	 */
	private Disposable subscriptionPromotion;

	/**
	 * Caches the promotion request. Null means no request has started or the last one failed, so
	 * the next getPromotion call starts a new one.
	 */
	private BehaviorSubject<Promotion> promotionSubject;

	private CompositeDisposable subscriptions = new CompositeDisposable();

	private TabLayout.Tab optionsTab;

	/**
	 * The last "tab_pos" that onResume applied, kept so setupActionBar can reselect it after the
	 * extra has been removed from the intent.
	 */
	private int tabPos;
	TabLayout tabLayout;

	/**
	 * Opens on tab index 1, which setupActionBar builds as the connections tab.
	 */
	public static Intent createIntent(Context context, int connectionId) {
		return createIntent(context, connectionId, 1);
	}

	/**
	 * Deletes the stored connections before building the intent, so the connections list has to
	 * sync again.
	 */
	public static Intent createIntent(Context context, int connectionId, int tabPos) {
		forceConnectionsSync(context);
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(335773696);
		intent.putExtra("connection_id", connectionId);
		intent.putExtra("tab_pos", tabPos);
		return intent;
	}

	private static void forceConnectionsSync(Context context) {
		// delete all connections to force sync
		context.getContentResolver().delete(ConnectionsProvider.CONNECTIONS_URI, null, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected boolean hideActionBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestLocationPermission();

		onboardingSharedPreferences = new OnboardingSharedPreferences(this);

		mapContainer = findViewById(R.id.map_container);
		connectionContainer = findViewById(R.id.connections_container);
		userProfileContainer = findViewById(R.id.user_profile_container);

		tabLayout = (TabLayout) findViewById(R.id.main_tablayout);
		setupActionBar();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		updateFavoritePlaces();
		// The return value is ignored here; the call only starts the request so the options icon
		// can update.
		getPromotion();
	}

	/**
	 * For a logged-in user, returns an empty Observable and starts no request. Otherwise the first
	 * call creates a BehaviorSubject and subscribes to the promotion service, and later calls
	 * return that same subject, which replays the last promotion to new subscribers. The chain
	 * keeps the first "NEW_USER" promotion whose daysLeft is not negative and casts it to
	 * DiscountBalancePromotion. A matching promotion of another class fails the cast and takes the
	 * error path.
	 */
	public Observable<Promotion> getPromotion() {
		if (getAccountManager().invoke().isLoggedIn()) {
			return Observable.empty();
		}
		if (promotionSubject == null) {
			promotionSubject = BehaviorSubject.create();
			this.subscriptionPromotion =
					getCynenixClassicSdk().invoke().getPromotionService().getPromotions().
							map(t -> t.promotions).
							flatMap(Observable::fromIterable).
							filter(promotion -> DiscountPromoView.daysLeft(promotion.validUntil) >= 0).
							filter(promotion -> "NEW_USER".equals(promotion.type)).
							take(1).
							cast(DiscountBalancePromotion.class).
							compose(new ObservableIoTransformer<>()).
							subscribe(o -> {
								promotionSubject.onNext(o);
								if (optionsTab != null)
									optionsTab.setIcon(2131231296);
							}, t -> {
								Log.w(TAG, t);
								// Clearing the field lets a later call start over. Callers already
								// holding the old subject never see this error, because onError is
								// not passed on to it.
								promotionSubject = null;
								if (optionsTab != null)
									optionsTab.setIcon(2131231297);
							});
		}
		return promotionSubject;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CynenixAuthenticationActivity.checkForEmailToken(this, getIntent(), CynenixLoginActivity.class);
		checkServerCompatibility();
		getGcmManager().invoke().register();
		// Clamps "tab_pos" to the last tab: for example, 5 with three tabs selects index 2. A
		// value of 0 or a missing extra leaves the selection alone. Removing the extra stops later
		// resumes from forcing the same tab again.
		int tabPos = getIntent().getIntExtra("tab_pos", 0);
		if (tabPos > 0) {
			if (tabPos >= tabLayout.getTabCount()) {
				tabPos = tabLayout.getTabCount() - 1;
			}
			tabLayout.getTabAt(tabPos).select();
			this.tabPos = tabPos;
			getIntent().removeExtra("tab_pos");
		}

		CynenixApp.Companion.setCurrentViewClass(mapContainer, MainActivity.class);

		checkForHockeyAppUpdates();
	}

	private String[] permissionsBundle = {Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION};

	/**
	 * Returns at once if fine location is already granted. When a rationale should be shown, a
	 * snackbar action requests fine location only; otherwise both fine and coarse location are
	 * requested. Both paths use request code 0, and the results arrive in
	 * onRequestPermissionsResult.
	 */
	private void requestLocationPermission() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			return;
		}
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
			Snackbar.make(findViewById(android.R.id.content), 2131822298, Snackbar.LENGTH_LONG).setAction(2131821331, (view) -> {
				ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
			}).show();
		} else {
			ActivityCompat.requestPermissions(MainActivity.this, permissionsBundle, 0);
		}
	}

	private void updateFavoritePlaces() {
		// Writes the fetched places with copyToRealmOrUpdate inside an async Realm transaction, so
		// existing entries are updated instead of added twice. Errors are only logged through
		// Timber.
		getFavoritesServiceHelper().invoke().getFavoritePlacesAsRealm().subscribe(favoritePlaces -> getRealm().invoke().executeTransactionAsync((realm) -> {
			realm.copyToRealmOrUpdate(favoritePlaces);
		}), Timber::e);
	}

	/**
	 * Forwards the result to every non-null hosted fragment so each of them can react to the
	 * permission asked for in requestLocationPermission.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment != null) {
					fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
				}
			}
		}
	}

	/**
	 * Runs on every resume and sends "android", "5.2.0" and "cynenix-app" to the version service.
	 * Only response code 410 acts: it opens UpdateActivity and finishes this screen. The
	 * disposable joins subscriptions so onDestroy can cancel it.
	 */
	private void checkServerCompatibility() {
		Disposable serverCheckSubscription = getCynenixClassicSdk().invoke().getVersionService().getVersion("android", "5.2.0", "cynenix-app").
				compose(new ObservableIoTransformer<>()).subscribe((t) -> {
					if (t.code() == 410) {
						startActivity(UpdateActivity.createIntent(MainActivity.this));
						finish();
					}
				}, Timber::e);
		subscriptions.add(serverCheckSubscription);
	}

	/**
	 * Removes all tabs first so that repeated calls do not duplicate them. The tags "map", "con"
	 * and "options" are the values TabLayoutListener switches on and the tags the fragments are
	 * stored under.
	 */
	@Override
	protected void setupActionBar() {
		super.setupActionBar();

		tabLayout.removeAllTabs();
		TabLayout.Tab mapTab = tabLayout.newTab().setIcon(2131231294).setTag("map");
		tabLayout.addTab(mapTab);
		TabLayout.Tab connectionTab = tabLayout.newTab().setIcon(2131231295).setTag("con");
		tabLayout.addTab(connectionTab);
		optionsTab = tabLayout.newTab();
		optionsTab.setIcon(2131231297);
		optionsTab.setTag("options");
		tabLayout.addTab(optionsTab);

		TabLayoutListener tabLayoutListener = new TabLayoutListener();
		tabLayout.setOnTabSelectedListener(tabLayoutListener);

		// Invoked by hand so the map fragment is shown, since the listener was attached after the
		// tabs were added and has had no selection delivered to it.
		tabLayoutListener.onTabSelected(mapTab);
		// A launch with a "connection_id" extra moves to the connections tab; a stored tabPos
		// above 0 is applied after it and wins.
		if (getIntent().getIntExtra("connection_id", -1) != -1)
			connectionTab.select();
		if (tabLayout.getTabAt(this.tabPos) != null && tabPos > 0)
			tabLayout.getTabAt(this.tabPos).select();
	}

	@Override
	public void onBackPressed() {
		// Only exit app from the map tab
		if (this.selectedTab != 0) {
			tabLayout.getTabAt(0).select();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected int getLayoutId() {
		return 2131492905;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (subscriptionPromotion != null) {
			subscriptionPromotion.dispose();
		}
		if (subscriptions != null && !subscriptions.isDisposed()) {
			subscriptions.dispose();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		unregisterHockeyAppManagers();
	}

	/**
	 * Ignores positions at or beyond the tab count. getTabAt returns null for negative positions,
	 * so those are ignored too.
	 */
	public void selectTab(int position) {
		if (position < tabLayout.getTabCount()) {
			if (tabLayout.getTabAt(position) != null)
				tabLayout.getTabAt(position).select();
		}
	}

	private void checkForHockeyAppUpdates() {
	}

	private void unregisterHockeyAppManagers() {
	}

	/**
	 * Keeps one fragment per tab, found again by its tag, and hides the others instead of removing
	 * them, so each tab keeps its state when the user comes back to it.
	 */
	private class TabLayoutListener implements TabLayout.OnTabSelectedListener {
		private void hideAllFragments(FragmentTransaction transition) {
			List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
			if (fragmentList == null)
				return;
			for (Fragment fragment : fragmentList) {
				if (fragment == null)
					continue;
				transition.hide(fragment);
			}
		}

		@Override
		public void onTabSelected(final TabLayout.Tab tab) {
			// Recorded before the tag check, so onBackPressed sees the new position even for a tab
			// with no tag.
			selectedTab = tab.getPosition();

			Class newFragmentClass;
			int selectedContainer = R.id.map_container;

			String tag = (String) tab.getTag();

			if (tag == null)
				return;

			switch (tag) {
				case "map":
					newFragmentClass = MspMapFragment.class;
					selectedContainer = R.id.map_container;
					CynenixApp.Companion.setCurrentViewClass(mapContainer, MspMapFragment.class);
					break;
				case "con":
					newFragmentClass = ConnectionsFragment.class;
					selectedContainer = R.id.connections_container;
					CynenixApp.Companion.setCurrentViewClass(connectionContainer, ConnectionsFragment.class);
					break;
				case "options":
					newFragmentClass = UserProfileFragment.class;
					selectedContainer = R.id.user_profile_container;
					CynenixApp.Companion.setCurrentViewClass(userProfileContainer, UserProfileFragment.class);
					break;
				// An unknown tag gets MspMapFragment in the map container, but that fragment is
				// added under the unknown tag.
				default:
					newFragmentClass = MspMapFragment.class;
					CynenixApp.Companion.setCurrentViewClass(mapContainer, MspMapFragment.class);
					break;
			}

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			hideAllFragments(transaction);
			Fragment existingFragment = getSupportFragmentManager().findFragmentByTag(tag);
			// reuse an existing fragment instead of instantiating it again
			if (existingFragment == null) {
				Fragment newFragment = Fragment.instantiate(MainActivity.this, newFragmentClass.getName());
				transaction.add(selectedContainer, newFragment, tag);
			} else {
				transaction.show(existingFragment);
			}

			// commitAllowingStateLoss does not throw if the activity state has already been saved;
			// in that case the change can be lost when the state is restored.
			transaction.commitAllowingStateLoss();
		}

		@Override
		public void onTabUnselected(TabLayout.Tab tab) {

		}

		@Override
		public void onTabReselected(TabLayout.Tab tab) {

		}
	}
}
