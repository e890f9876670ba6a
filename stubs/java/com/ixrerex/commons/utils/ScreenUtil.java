// Stand-in for the document-scan SDK (com.ixrerex): not a public artifact.
package com.ixrerex.commons.utils;

import android.content.Context;

public class ScreenUtil {
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
