package com.ixtatia.cynenix.android.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the dialer with the given number. The clicked view is not used, so onClick(null) works.
 */
public class OpenCallListener implements View.OnClickListener {

    private final Context context;
    private final String phoneNumber;

    public OpenCallListener(Context context, String phoneNumber) {
        this.context = context;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onClick(View view) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }
}
