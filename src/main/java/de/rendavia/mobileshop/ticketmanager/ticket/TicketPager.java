/*
 * A RelativeLayout that hosts a ViewPager of ticket pages and a circle page indicator. configure()
 * sets the pager background from the template's base64 background image. On the first call it
 * creates a TicketPagerAdapter and, when beacon inspection is available, subscribes that adapter
 * to it. It then tints the indicator to match the ticket header's active background. When the view
 * is detached, the adapter is removed from the pager and unsubscribed from inspection.
 */
package de.rendavia.mobileshop.ticketmanager.ticket;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import de.rendavia.mobileshop.ticketmanager.view.pageindicator.TickeosCirclePageIndicator;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.beacon.BeaconTicketInspection;
import de.rendavia.mticket.common.GraphicUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.ticket.TicketHeaderContentColor;
import de.rendavia.mticket.model.ticket.TicketHeaderContentGradient;
import de.rendavia.mticket.model.ticket.TicketMeta;
import de.rendavia.mticket.model.ticket.TicketTemplate;
import de.tickeos.mobileshop.ticketmanager.cynenix.R;

import java.io.ByteArrayInputStream;

public class TicketPager extends RelativeLayout {

    private static final String TAG = TicketPager.class.getSimpleName();
    private ViewPager mPager;
    private TicketPagerAdapter mPagerAdapter;
    private TickeosCirclePageIndicator mPageIndicator;
    /**
     * Stays null below API 21 or when the backend lacks beacon inspection, so the adapter is then
     * never subscribed.
     */
    private BeaconTicketInspection mBeaconTicketInspection;
    /**
     * Built on the first indicator colour request from the meta and template passed then, and
     * reused afterwards.
     */
    private TicketHeaderCompilationMerger mCompilationMerger;
    private View.OnClickListener mOnWebviewClickListener;

    public TicketPager(Context context) {
        super(context);
        setup();
    }

    public TicketPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this layout as root and attaches the children to it, so the pager and
        // indicator lookups below find them inside this view.
        inflater.inflate(R.layout.tickeos_ticket_pager, this, true);
        mPager = (ViewPager) findViewById(R.id.tickeos_ticket_view_pager);
        mPageIndicator = (TickeosCirclePageIndicator) findViewById(R.id.tickeos_ticket_page_indicator);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (BackendManager.getActiveBackend().hasFeatureBeaconTicketInspection()) {
                mBeaconTicketInspection = BeaconTicketInspection.getInstance();
            }
        }
    }

    /**
     * The first call creates the adapter from these arguments. Later calls only refresh its pages,
     * so new meta, template or colour values do not reach the adapter. setOnWebviewClickListener
     * must be called before the first configure, because the listener is handed over only when the
     * adapter is created.
     */
    public void configure(final Activity activity, final TicketMeta meta, final TicketTemplate template,
                          final String dynamicColor) {
        mPager.setBackgroundDrawable(getBackgroundDrawable(template));
        if (mPagerAdapter == null) {
            mPagerAdapter = new TicketPagerAdapter(activity, meta, template, dynamicColor);
            mPagerAdapter.setOnWebviewClickListener(mOnWebviewClickListener);
            mPager.setAdapter(mPagerAdapter);
            if (mBeaconTicketInspection != null) {
                mBeaconTicketInspection.addTicketInspectionListener(activity, mPagerAdapter);
            }
        } else {
            mPagerAdapter.notifyDataSetChanged();
        }
        // The indicator is wired up only when there are at least two pages; with zero or one page
        // it is hidden.
        if (mPager.getAdapter() != null && mPager.getAdapter().getCount() > 1) {
            mPageIndicator.setViewPager(mPager);
            mPageIndicator.setFillColor(getPagerIndicatorFillColor(meta, template));
        } else{
            mPageIndicator.setVisibility(GONE);
        }
    }

    /**
     * Falls back to the fallback_pixel resource when the template has no background image. Any
     * failure while decoding the base64 text or the bitmap is logged, and the fallback is kept.
     */
    public Drawable getBackgroundDrawable(TicketTemplate template) {
        BitmapDrawable backgroundDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.fallback_pixel);

        if (template.getContent().getBackgroundImage() != null) {
            try {
                ByteArrayInputStream imageStream = new ByteArrayInputStream(Base64.decode(template.getContent().getBackgroundImage(), Base64.DEFAULT));
                Bitmap bitImage = BitmapFactoryInstrumentation.decodeStream(imageStream);
                backgroundDrawable = new BitmapDrawable(getResources(), bitImage);
                imageStream.close();
            } catch (Exception e) {
                LogCat.stackTrace(TAG, e.getMessage(), e);
            }
        }
        return backgroundDrawable;
    }

    /**
     * Defaults to black. A solid-colour header background uses its colour, and a gradient uses its
     * first colour; any other background type keeps black.
     */
    public int getPagerIndicatorFillColor(final TicketMeta meta, final TicketTemplate template) {
        if (mCompilationMerger == null) {
            mCompilationMerger = new TicketHeaderCompilationMerger(getContext(), meta, template);
        }
        int fillColor = Color.BLACK;
        if (mCompilationMerger.getActiveComilation().getBackground() instanceof TicketHeaderContentColor) {

            fillColor = GraphicUtils.parseColor(((TicketHeaderContentColor) mCompilationMerger.getActiveComilation().getBackground()).getColor());
        }
        if (mCompilationMerger.getActiveComilation().getBackground() instanceof TicketHeaderContentGradient) {
            fillColor = GraphicUtils.parseColor(((TicketHeaderContentGradient) mCompilationMerger.getActiveComilation().getBackground()).getColors().get(0));
        }

        return fillColor;
    }


    @Override
    protected void onDetachedFromWindow() {
        if (mPager != null) {
            // Detaching the adapter lets the pager destroy its pages, which in turn destroys their
            // WebViews through destroyItem.
            mPager.setAdapter(null);
        }
        if (mBeaconTicketInspection != null) {
            // Unsubscribes the adapter so that scan results no longer reload pages of a detached
            // view.
            mBeaconTicketInspection.removeTicketInspectionListener(getContext(), mPagerAdapter);
        }
        super.onDetachedFromWindow();
    }

    public void setOnWebviewClickListener(View.OnClickListener onClickListener) {
        mOnWebviewClickListener = onClickListener;
    }
}
