// Stand-in for the New Relic agent (com.newrelic.agent.android): no served version has every class the code calls; this one passes calls through and reports nothing.
package com.newrelic.agent.android;

import android.content.Context;

public final class NewRelic {
    private NewRelic() {
    }

    public static NewRelic withApplicationToken(String token) {
        return new NewRelic();
    }

    public NewRelic withCrashReportingEnabled(boolean enabled) {
        return this;
    }

    public void start(Context context) {
    }
}
