package com.cynenix.network;

import android.app.Application;
import android.content.Intent;

import com.ixtatia.cynenix.android.activities.UpdateActivity;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The backend answers 410 (Gone) when this app version is no longer supported. Any such response
 * opens the update screen.
 */
public final class CynenixForceUpdateInterceptor implements Interceptor {

    private static final int HTTP_GONE = 410;

    private final Application application;

    public CynenixForceUpdateInterceptor(Application application) {
        this.application = application;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Response response = chain.proceed(chain.request());
        if (response.code() == HTTP_GONE) {
            application.startActivity(UpdateActivity.createIntent(application)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return response;
    }
}
