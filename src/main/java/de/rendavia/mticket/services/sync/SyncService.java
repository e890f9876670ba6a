package de.rendavia.mticket.services.sync;

import android.content.Intent;
import android.os.Bundle;

import de.rendavia.android.libesp.MobileShopPrefKey;
import de.rendavia.mticket.common.ServiceUtils;
import de.rendavia.mticket.common.SharedPrefs;
import de.rendavia.mticket.exception.AuthRequiredException;
import de.rendavia.mticket.exception.HttpResponseStatusException;
import de.rendavia.mticket.exception.InvalidSignatureException;
import de.rendavia.mticket.request.BaseHttpRequest;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.services.BaseHttpService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

/**
 * Base for sync services that keep the time of their last sync as a long under mPrefKey.
 */
public abstract class SyncService extends BaseHttpService {

    private MobileShopPrefKey mPrefKey;

    protected BaseHttpRequest<?> mSyncRequest;
    protected BaseHttpRequest<?> mDownloadRequest;

    public SyncService(String tag, MobileShopPrefKey prefKey) {
        super(tag);
        mPrefKey = prefKey;
    }

    @Override
    protected void handleIntent(Intent intent)
            throws HttpResponseStatusException, UnsupportedEncodingException, InvalidSignatureException, IOException, AuthRequiredException {
        // Stores the current time from ServiceUtils as the last sync time.
        Calendar endTime = ServiceUtils.getCurrentCalendar(getApplicationContext());
        updateLastSyncDateOnSharedPrefs(endTime);
    }

    /**
     * the first sync is made when you had not send it. So if this return true, it's the first
     * sync.
     *
     * @return true, if it's the first sync. It's false, when a sync had been made formerly.
     */
    protected boolean isFirstSync() {
        // -1 is the default returned when nothing is stored yet. Any saved time in millis is not
        // negative, so only a never-synced key counts as a first sync.
        return getLastSyncDate() < 0;
    }

    /**
     * get last sync timestamp
     *
     * @return timestamp
     */
    protected long getLastSyncDate() {
        return SharedPrefs.readLong(getApplicationContext(), mPrefKey, -1);
    }

    /**
     * update last sync timstamp
     *
     * @param endTime calendar with the timestamp of the sync
     */
    protected void updateLastSyncDateOnSharedPrefs(Calendar endTime) {
        SharedPrefs.saveLong(getApplicationContext(), mPrefKey, endTime.getTimeInMillis());
    }

    @Override
    protected Bundle doInCaseofException(Exception e, Bundle bundle) {
        HttpResponseStatus responseStatus = null;
        if (mSyncRequest != null && mSyncRequest.getResponse() != null) {
            responseStatus = mSyncRequest.getResponse().getHttpResponseStatus();
        }

        // When both requests have a response, the download request's status overwrites the sync
        // request's status.
        if (mDownloadRequest != null && mDownloadRequest.getResponse() != null) {
            responseStatus = mDownloadRequest.getResponse().getHttpResponseStatus();
        }

        if (responseStatus != null) {
            // Added only when a status exists, so receivers must handle the key being absent.
            bundle.putParcelable("http_response_status", responseStatus);
        }

        return super.doInCaseofException(e, bundle);
    }

}
