// Stand-in for the document-scan SDK (com.ixrerex): not a public artifact.
package com.ixrerex.nv;

import android.app.Activity;
import android.os.Bundle;

/** Started by NetverifySDK.start(): ends at once with no scan. */
public class NoScanActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
