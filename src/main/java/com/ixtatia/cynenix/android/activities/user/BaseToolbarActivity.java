/*
 * Base activity for screens that install their own toolbar by calling setActionBar. onCreate only
 * sets the layout. setActionBar then installs the toolbar, enables Up and shows the custom view
 * from getToolbarLayout beside the title. Up behaves like Back. As in ActionBarBaseActivity,
 * services come from lazy Kodein-backed providers, here only the classic SDK and the account
 * manager.
 */
package com.ixtatia.cynenix.android.activities.user;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.networking.CynenixClassicSdk;
import com.github.salomonbrys.kodein.KodeinAware;
import com.github.salomonbrys.kodein.TypeToken;
import com.cynenix.account.AccountManager;

import kotlin.jvm.functions.Function0;

/**
 * Base for screens that bring their own toolbar: the layout comes from getActivityLayout, and
 * setActionBar puts getToolbarLayout into that toolbar under getActivityTitle.
 */
public abstract class BaseToolbarActivity extends AppCompatActivity {

    private final Function0<CynenixClassicSdk> cynenixClassicSdk = provider(new CynenixClassicSdkTypeReference());
    private final Function0<AccountManager> accountManager = provider(new AccountManagerTypeReference());

    public abstract int getToolbarLayout();

    public abstract String getActivityTitle();

    public abstract int getActivityLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No bar is configured here; nothing appears until a subclass passes its toolbar to
        // setActionBar.
        setContentView(getActivityLayout());
    }

    /**
     * Reads getActivityTitle, so call it once the title's data is known.
     */
    public void setActionBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            // Inflates the given layout resource into the bar. The setDisplayShowCustomEnabled
            // call above is what makes that view visible.
            actionBar.setCustomView(getToolbarLayout());
            actionBar.setTitle(getActivityTitle());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up follows the same path as the system Back button, so a subclass that overrides
            // onBackPressed handles both.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public Function0<CynenixClassicSdk> getCynenixClassicSdk() {
        return cynenixClassicSdk;
    }

    public Function0<AccountManager> getAccountManager() {
        return accountManager;
    }

    /**
     * Works like the lookup in ActionBarBaseActivity: invoking it casts the application to
     * KodeinAware and resolves the type anew each time.
     */
    private static <T> Function0<T> provider(TypeToken<T> type) {
        return () -> ((KodeinAware) CynenixApp.Companion.getApp()).getKodein().getTyped().instance(type);
    }
}
