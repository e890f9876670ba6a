/*
 * Lets the user turn LogUtil logging on or off and send the log, keeping the switch and the send
 * button in step with the logging state. onResume reads LogUtil.isEnabled() and registers a local
 * broadcast receiver whose "ENABLED" extra drives updateLayout. onPause unregisters that receiver,
 * so status broadcasts update the screen only while it is resumed. Switch changes start or stop
 * logging through onCheckedChanged.
 */
package com.ixtatia.cynenix.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.utils.LogUtil;

public class LoggingActivity extends ActionBarBaseActivity {

    private SwitchCompat loggingSwitch;
    private Button send;
    private BroadcastReceiver logStatusReceiver;

    public static Intent createIntent(Context context) {
        return new Intent(context, LoggingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loggingSwitch = (SwitchCompat) findViewById(R.id.enable_logging);
        loggingSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onCheckedChanged(isChecked));
        send = (Button) findViewById(R.id.submit);
    }

    @Override
    protected void onResume() {
        send.setEnabled(LogUtil.isEnabled());
        // If this differs from the switch's current state, the listener set in onCreate fires and
        // starts or stops logging to match.
        loggingSwitch.setChecked(LogUtil.isEnabled());
        logStatusReceiver = registerReceivers();
        super.onResume();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logStatusReceiver);
        super.onPause();
    }

    public void onCheckedChanged(boolean isChecked) {
        if (isChecked) {
            LogUtil.startLogging(getApplication(), 60);
        } else {
            LogUtil.close();
        }
    }

    private void updateLayout(boolean enabled) {
        // Only touches the switch when the broadcast disagrees with it; the send button is updated
        // either way.
        if (enabled != loggingSwitch.isChecked())
            loggingSwitch.setChecked(enabled);
        send.setEnabled(enabled);

    }

    /**
     * Makes a new receiver on each call, stores it in the field and returns it. onPause must
     * unregister it before the next onResume creates another one.
     */
    private BroadcastReceiver registerReceivers() {
        logStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the "ENABLED" extra counts as disabled, which turns the
                // switch off and disables send.
                updateLayout(intent.getBooleanExtra("ENABLED", false));
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(logStatusReceiver,
                new IntentFilter("com.ixtatia.cynenix.android.LOG_STATUS"));

        return logStatusReceiver;
    }

    public void send(View view) {
        LogUtil.send();
    }

    @Override
    protected int getLayoutId() {
        return 2131492903;
    }

    @Override
    public int getTitleResId() {
        return 2131821785;
    }
}
