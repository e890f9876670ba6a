// Stand-in for play-services-iid: no version is served. Tokens are made locally, not fetched.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class InstanceID {
    private final String packageName;

    private InstanceID(Context context) {
        packageName = context.getPackageName();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /** The same app, sender and scope always give the same token. */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = packageName + ":" + authorizedEntity + ":" + scope;
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
