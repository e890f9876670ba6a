/*
 * Shows one of several email result screens, chosen by the "type" extra, inside the fragment host.
 * Both factory methods set type "check" and an "evt" extra of "reg" or "login". The back key and
 * the toolbar home button both leave for MainActivity with tab_pos 2 instead of popping fragments.
 * onCreate restyles the toolbar after the base setup.
 */
package com.ixtatia.cynenix.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ixtatia.cynenix.android.fragments.email.EmailResultCheckFragment;
import com.ixtatia.cynenix.android.fragments.email.EmailResultInvalidFragment;
import com.ixtatia.cynenix.android.fragments.email.EmailresultWelcomeFragment;

public class EmailResultActivity extends BaseFragmentHostActivity {

    public static Intent createCheckOnRegisterIntent(Context context) {
        Intent intent = new Intent(context, EmailResultActivity.class);
        intent.putExtra("type", "check");
        intent.putExtra("evt", "reg");
        return intent;
    }

    public static Intent createCheckOnLoginIntent(Context context) {
        Intent intent = new Intent(context, EmailResultActivity.class);
        intent.putExtra("type", "check");
        intent.putExtra("evt", "login");
        return intent;
    }

    @Override
    public Fragment getFragment() {
        Fragment fragment;
        String type = getIntent().getStringExtra("type");
        // Any type other than the three listed gets a plain empty Fragment.
        switch (type) {
            case "welcome":
                fragment = EmailresultWelcomeFragment.newInstance();
                break;
            case "invalid":
                fragment = EmailResultInvalidFragment.newInstance();
                break;
            case "check":
                fragment = EmailResultCheckFragment.newInstance();
                break;
            default:
                fragment = new Fragment();
                break;
        }

        return fragment;
    }

    @Override
    public void onBackPressed() {
        // Starts MainActivity on tab position 2 and finishes, so back never pops this activity's
        // own fragment stack.
        Intent intent = new Intent(EmailResultActivity.this, MainActivity.class);
        intent.putExtra("tab_pos", 2);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(getToolbarID());
        toolbar.setBackgroundColor(ContextCompat.getColor(this, 2131099695));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(2131230985);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Setting elevation to zero is only done on Lollipop and later, where View elevation
            // exists.
            toolbar.setElevation(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home is routed to onBackPressed, so it also opens MainActivity; the call to super
            // still runs afterwards.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
