/*
 * Shows a consent screen before the identity scan. Accepting returns RESULT_OK to the caller;
 * declining or pressing back finishes without a result, which the status screen treats as a
 * refusal and does not start the scan.
 */
package com.ixtatia.cynenix.android.activities.driverslicense;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.ActionBarBaseActivity;

public class IxrerexLegalActivity extends ActionBarBaseActivity {
    public static Intent createIntent(Context context) {
        return new Intent(context, IxrerexLegalActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setContainerView(findViewById(R.id.scv_ixrerex_legal));
        // Unlike the status screen, the container view is registered once here, not on each
        // resume.
        CynenixApp.Companion.setCurrentViewClass(getContainerView(), IxrerexLegalActivity.class);
    }

    @OnClick(R.id.ixrerex_legal_accept)
    void onAccept() {
        // The result must be set before finish so the caller's onActivityResult receives it.
        setResult(RESULT_OK);
        finish();
    }

    @OnClick(R.id.ixrerex_legal_no_thanks)
    void onNoThanks() {
        // No result is set, so the caller receives RESULT_CANCELED.
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ixrerex_legal;
    }

    @Override
    public int getTitleResId() {
        return R.string.drivers_license_heading2;
    }

    @Override
    protected int getToolbarID() {
        return R.id.toolbar;
    }
}
