// Stand-in for the New Relic agent (com.newrelic.agent.android): no served version has every class the code calls; this one passes calls through and reports nothing.
package com.newrelic.agent.android.instrumentation.okhttp3;

import okhttp3.Request;

public final class OkHttp3Instrumentation {
    public static Request build(Request.Builder builder) {
        return builder.build();
    }
}
