/*
 * Shows the legal links and opens each chosen page in a custom tab when one is ready, or else in
 * any app that handles a view intent. onCreate binds a custom-tabs service connection. Once it
 * connects, its callback warms up the three page URLs and builds the shared customTabsIntent,
 * which onClick reads. Until that callback runs, or if it never runs, customTabsIntent stays null
 * and clicks fall back to ACTION_VIEW. onDestroy unbinds the connection that onCreate made.
 */
package com.ixtatia.cynenix.android.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.view.View;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.utils.customchrometab.ChromeTabServiceConnection;
import com.ixtatia.cynenix.android.utils.customchrometab.ChromeTabTabsIntent;

public class LegalInformationActivity extends ActionBarBaseActivity {

	/**
	 * Kept as a field so onDestroy can unbind the same connection object that onCreate bound.
	 */
	private ChromeTabServiceConnection customTabsServiceConnection;
	private CustomTabsIntent customTabsIntent;

	public static Intent createIntent(Context context) {
		return new Intent(context, LegalInformationActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupActionBar();

		customTabsServiceConnection = new ChromeTabServiceConnection() {
			@Override
			public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
				super.onCustomTabsServiceConnected(name, client);
				// A session can be absent even after the service connects; this check keeps
				// mayLaunchUrl and the intent builder from getting a null session.
				if (getCustomTabsSession() != null) {

					// pre-load the terms, privacy and licenses pages
					getCustomTabsSession().mayLaunchUrl(Uri.parse(getString(2131822802)), null, null);
					getCustomTabsSession().mayLaunchUrl(Uri.parse(getString(2131822795)), null, null);
					getCustomTabsSession().mayLaunchUrl(Uri.parse(getString(2131822792)), null, null);

					// Set only inside the service callback, so onClick can run before this line
					// and find the field still null.
					customTabsIntent = ChromeTabTabsIntent.getTabsIntent(getCustomTabsSession(), LegalInformationActivity.this);
				}
			}
		};

		CustomTabsClient.bindCustomTabsService(this, "com.android.chrome", customTabsServiceConnection);
	}


	@Override
	protected void onResume() {
		super.onResume();
		initButtons();
	}

	/**
	 * Each of the three document buttons uses the custom tab when it has been built, and otherwise
	 * a plain ACTION_VIEW intent for the same string resource. The tracking button instead opens
	 * TrackingActivity inside the app.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.legal_agb:
				if (customTabsIntent != null) {
					customTabsIntent.launchUrl(this, Uri.parse(getString(2131822802)));
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(2131822802))));
				}
				break;
			case R.id.legal_privacy:
				if (customTabsIntent != null) {
					customTabsIntent.launchUrl(this, Uri.parse(getString(2131822795)));
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(2131822795))));
				}
				break;
			case R.id.legal_licenses:
				if (customTabsIntent != null) {
					customTabsIntent.launchUrl(this, Uri.parse(getString(2131822792)));
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(2131822792))));
				}
				break;
			case R.id.legal_tracking:
				startActivity(TrackingActivity.createIntent(this));
				break;
			default:
				break;
		}
	}

	/**
	 * Runs on every resume and forces the terms and tracking buttons to be visible.
	 */
	private void initButtons() {
		findViewById(R.id.legal_agb).setVisibility(View.VISIBLE);
		findViewById(R.id.legal_tracking).setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(customTabsServiceConnection);
	}

	@Override
	protected int getLayoutId() {
		return 2131492902;
	}

	@Override
	public int getTitleResId() {
		return 2131822397;
	}

	@Override
	protected int getToolbarID() {
		return R.id.toolbar;
	}
}
