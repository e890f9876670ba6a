// Stand-in for the document-scan SDK (com.ixrerex): not a public artifact.
// Nothing can be scanned here, so start() hands the activity the answer for a scan that ends
// without a result: RESULT_CANCELED to REQUEST_CODE.
package com.ixrerex.nv;

import android.app.Activity;
import android.content.Intent;

import com.ixrerex.core.enums.IxrerexDataCenter;
import com.ixrerex.core.exceptions.MissingPermissionException;
import com.ixrerex.core.exceptions.PlatformNotSupportedException;
import com.ixrerex.nv.data.document.NVDocumentType;

import java.util.ArrayList;

public class NetverifySDK {
    public static final int REQUEST_CODE = 200;

    private Activity activity;

    private NetverifySDK(Activity activity) {
        this.activity = activity;
    }

    public static NetverifySDK create(Activity activity, String apiToken, String apiSecret,
                                      IxrerexDataCenter dataCenter) throws PlatformNotSupportedException {
        return new NetverifySDK(activity);
    }

    public void setPreselectedDocumentTypes(ArrayList<NVDocumentType> types) {
    }

    public void setRequireVerification(boolean require) {
    }

    public void setRequireFaceMatch(boolean require) {
    }

    public void start() throws MissingPermissionException {
        activity.startActivityForResult(new Intent(activity, NoScanActivity.class), REQUEST_CODE);
    }

    public void destroy() {
        activity = null;
    }
}
