/*
 * Supplies one WebView per template HTML page to a ViewPager. Before loading, each page's
 * placeholders are filled in: {css}, {aztec_barcode}, {SECURITY_CODE} and {color_code}. Live pages
 * are kept by position in mViews, so notifyDataSetChanged can reload them in place after clearing
 * the cached CSS. As an inspection listener, the adapter stores the latest beacon scan result. The
 * major value becomes a colour for the .beacon classes, and the minor value becomes the security
 * code. Taps on a page are reported through an optional click listener.
 */
package de.rendavia.mobileshop.ticketmanager.ticket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.rendavia.mticket.beacon.BeaconColorMapper;
import de.rendavia.mticket.beacon.BeaconScanResult;
import de.rendavia.mticket.beacon.BeaconTicketInspectionListener;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.ticket.TicketMeta;
import de.rendavia.mticket.model.ticket.TicketTemplate;

public class TicketPagerAdapter extends PagerAdapter implements BeaconTicketInspectionListener {


    private static final String TAG = TicketPagerAdapter.class.getSimpleName();
    /**
     * Movement allowed, in density-independent pixels, before a touch counts as a scroll instead
     * of a tap.
     */
    private static final float SCROLL_THRESHOLD_DIP = 10;
    /**
     * Every "%f" is replaced by the logo width as plain text. For a width of "80" this gives
     * "width: 80px" and "margin-left:-80px". The animated image then slides to the right edge,
     * stopping its own width short of it, and back over 4 seconds.
     */
    private static final String IPSI_CSS = "img.ipsi_animation { width: %fpx; position: relative; " +
            "-webkit-animation-name: animation; animation-name: animation; -webkit-animation-iteration-count: infinite; " +
            "animation-iteration-count: infinite; -webkit-animation-duration: 4s; animation-duration: 4s; } @-webkit-keyframes" +
            " animation { 0% {left: 0px; top: 0px;} 50% {left: 100%; top: 0px; margin-left:-%fpx;} 100% {left: 0px; top: 0px;} } " +
            "@keyframes animation { 0% {left: 0px; top: 0px;} 50% {left: 100%; top: 0px; margin-left:-%fpx;} 100% " +
            "{left: 0px; top: 0px;} }";
    private static final String COLOR_CODE_FALLBACK = "#7b7c7c";

    /**
     * Maps page position to its live WebView; entries are added in instantiateItem and removed in
     * destroyItem.
     */
    private final SparseArray<WebView> mViews = new SparseArray<WebView>(3);
    /**
     * Scroll threshold in pixels; for example, 10 dip at density 2.0 gives 20 px.
     */
    private final int mScrollThreshold;
    private TicketMeta mMeta;
    private TicketTemplate mTemplate;

    private Activity mActivity;
    private String mDynamicColor;
    private BeaconScanResult mBeaconScanResult = null;
    /**
     * Shared by all pages until notifyDataSetChanged clears it, so the CSS reflects validity and
     * beacon state as of when it was last built.
     */
    private String mCachedCss = null;
    private View.OnClickListener mOnWebviewClickListener;

    public TicketPagerAdapter(final Activity activity, final TicketMeta meta, final TicketTemplate template, final String
            dynamicColor) {
        mActivity = activity;
        mMeta = meta;
        mTemplate = template;
        mDynamicColor = dynamicColor;


        final float density = activity.getResources().getDisplayMetrics().density;
        mScrollThreshold = (int) (SCROLL_THRESHOLD_DIP * density);
    }


    @SuppressLint("NewApi")
    private WebView createWebView(int position) {
        final WebView pageView = new WebView(mActivity.getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            pageView.setAlpha(1.0f);
            pageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // JavaScript is switched on only for "ipsi" and "vdv" templates; other types render
        // without it.
        if ("ipsi".equals(mTemplate.getContent().getType())
                || "vdv".equals(mTemplate.getContent().getType())) {
            pageView.getSettings().setJavaScriptEnabled(true);
        }

        pageView.loadDataWithBaseURL("http://ignore", getPageContent(position), "text/html", "utf-8", null);
        // A transparent background lets the pager's template background show through the page.
        pageView.setBackgroundColor(0x0);

        // report a tap as a click unless the finger moved further than the scroll threshold
        pageView.setOnTouchListener(new View.OnTouchListener() {
            float mStartX = 0.0f;
            float mStartY = 0.0f;
            boolean mDown = false;

            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mStartX = motionEvent.getX();
                        mStartY = motionEvent.getY();
                        mDown = true;
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        mDown = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (mDown) {
                            final double delta = Math.hypot(mStartX - motionEvent.getX(), mStartY - motionEvent.getY());
                            // Example at a threshold of 20 px: a finger moving from (100,100) to
                            // (112,109) travels 15 px and is still a tap, while one reaching
                            // (120,100) has moved beyond it and becomes a scroll.
                            if (delta > mScrollThreshold) {
                                mDown = false;
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if (mDown) {
                            if (mOnWebviewClickListener != null) {
                                mOnWebviewClickListener.onClick(pageView);
                            }
                            mDown = false;
                        }
                        break;
                }

                // Returning false leaves the event to the WebView, so scrolling and links keep
                // working alongside the click detection.
                return false;
            }
        });
        return pageView;
    }

    private void updateWebView(WebView pageView, int position) {
        if (pageView == null) {
            return;
        }
        // Reloads the page HTML in place, so the WebView itself is kept.
        pageView.loadDataWithBaseURL("http://ignore", getPageContent(position), "text/html", "utf-8", null);
        pageView.setBackgroundColor(0x0);
    }

    private String getPageContent(int position) {
        String content = mTemplate.getContent().getPages().get(position);
        // The CSS is the same cached string for every page; it is rebuilt only after
        // notifyDataSetChanged clears the cache.
        content = content.replace("{css}", getCssStyle(mActivity, mMeta, mTemplate));
        String aztec_barcode_identifier = "{aztec_barcode}";
        // The barcode placeholder is replaced only when the template has that image; otherwise the
        // literal "{aztec_barcode}" stays in the page.
        if (mTemplate.getContent().getImages().containsKey("aztec_barcode")) {
            content = content.replace(aztec_barcode_identifier,
                    mTemplate.getContent().getImages().get("aztec_barcode"));
        }
        String security_code_identifier = "{SECURITY_CODE}";
        if (mBeaconScanResult != null) {
            // The security code is the beacon minor value while a scan is active, and empty text
            // otherwise.
            content = content.replace(security_code_identifier, String.valueOf(mBeaconScanResult.getMinor()));
        } else {
            content = content.replace(security_code_identifier, "");
        }

        if (mDynamicColor == null) {
            // The fallback is stored in the field, so it also applies to every later page.
            mDynamicColor = COLOR_CODE_FALLBACK;
        }

        content = content.replace("{color_code}", mDynamicColor);

        return content;
    }

    /**
     * Concatenates the styles in a fixed order: the ipsi animation (ipsi templates only), then the
     * global style, then each matching state style (future, valid, invalid). Each appended style
     * is preceded by a blank line, and more than one state style can apply.
     */
    private String getCssStyle(final Context context, final TicketMeta meta, final TicketTemplate template) {
        if (mCachedCss == null) {
            StringBuilder builder = new StringBuilder();
            if ("ipsi".equals(template.getContent().getType())) {
                builder.append(IPSI_CSS.replace("%f", template.getContent().getLogoWidth()));
            }
            builder.append(template.getContent().getStyle("global"));
            if (meta.isFuture(context)) {
                builder.append("\n\n");
                builder.append(template.getContent().getStyle("future"));
            }
            if (meta.isValid(context)) {
                builder.append("\n\n");
                builder.append(template.getContent().getStyle("valid"));
            }
            if (meta.isExpired(context)) {
                builder.append("\n\n");
                builder.append(template.getContent().getStyle("invalid"));
            }
            if (mBeaconScanResult != null) {
                String colorHex = BeaconColorMapper.getColorHex(mBeaconScanResult.getMajor());
                // Beacon rules are added only when the major value maps to a hex colour. They give
                // .beacon that background colour and .beacon_text that text colour.
                if (colorHex != null) {
                    builder.append("\n\n");
                    builder.append(".beacon");
                    builder.append(" { background-color: ");
                    builder.append(colorHex);
                    builder.append("; }");
                    builder.append("\n\n");
                    builder.append(".beacon_text");
                    builder.append(" { color: ");
                    builder.append(colorHex);
                    builder.append("; }");
                }
            }

            mCachedCss = builder.toString();
        }

        return mCachedCss;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        if (position > mTemplate.getContent().getPages().size()) {
            LogCat.e(TAG, "instantiateItem postion " + position + "does not exists.");
            return null;
        }

        // Each page gets a fresh WebView, which is recorded by position so that later refreshes
        // can reach it.
        final WebView item = createWebView(position);
        container.addView(item);
        mViews.put(position, item);

        return item;
    }

    @Override
    public int getCount() {
        return mTemplate.getContent().getPages().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the WebView itself as the page key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        final WebView view = (WebView) object;
        container.removeView(view);
        mViews.remove(position);
        // The WebView is destroyed after being removed from both the container and the map, so it
        // is never refreshed again.
        view.destroy();
    }

    @Override
    public void notifyDataSetChanged() {
        // The cache must be cleared before reloading, or the pages would keep the old validity and
        // beacon styles.
        mCachedCss = null;
        for (int i = 0, size = mViews.size(); i < size; i++) {
            updateWebView(mViews.valueAt(i), mViews.keyAt(i));
        }

        super.notifyDataSetChanged();
    }

    @Override
    public void onTicketInspectionInProgress(final BeaconScanResult beaconScanResult) {
        mBeaconScanResult = beaconScanResult;
        // Reloads every live page with the new security code and beacon colours.
        notifyDataSetChanged();
    }

    @Override
    public void onTicketInspectionFinished() {
        // The reset and reload are posted to the activity's UI thread, because they touch
        // WebViews.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBeaconScanResult = null;
                notifyDataSetChanged();
            }
        });
    }

    public void setOnWebviewClickListener(final View.OnClickListener onclickListener) {
        mOnWebviewClickListener = onclickListener;
    }
}
