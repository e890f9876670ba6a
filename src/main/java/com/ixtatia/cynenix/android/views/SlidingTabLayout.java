/*
 * Scrolling container around one TabStrip. setViewPager fills the strip with one tab per adapter
 * page and registers a PageListener. During a scroll the listener hands position and offset to the
 * strip, which moves its indicator between two tabs, and scrolls this view to follow. On selection
 * the listener moves the selected state between the tabs.
 */
package com.ixtatia.cynenix.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a {@link ViewPager}: one tab per page, titled with the adapter's page title. The
 * selected tab is underlined with an indicator that follows the pager while it scrolls, and tabs
 * are separated by dividers. Colours come from a {@link TabColorizer}.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final TabStrip tabStrip;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least this view's width, so the weight-1 tabs share the full
        // width when they fit.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.colorizer = tabColorizer;
        tabStrip.invalidate();
    }

    /**
     * Each tab is inflated from layoutResId and titled in its TextView textViewId.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        // Read only in populateTabStrip, so set these before setViewPager; a layout id of 0 keeps
        // plain TextView tabs.
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setViewPager(ViewPager viewPager) {
        // Clearing first makes a repeated call rebuild the tabs instead of appending; with null
        // the strip stays empty.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        // The adapter's page count at this moment fixes the number of tabs; later pages get a tab
        // only on another setViewPager call.
        final PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView tabTitleView;
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                tabTitleView = (TextView) tabView.findViewById(tabViewTextViewId);
            } else {
                tabTitleView = new TextView(getContext());
                tabView = tabTitleView;
            }
            tabTitleView.setText(adapter.getPageTitle(i));
            final int position = i;
            tabView.setOnClickListener(v -> viewPager.setCurrentItem(position));
            // Width 0 with weight 1 gives every tab an equal share of the strip's width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            tabStrip.addView(tabView, params);
            tabView.setSelected(i == viewPager.getCurrentItem());
        }
        // Puts the indicator under the current page before any scroll event arrives.
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0);
    }

    /**
     * Scrolls so the tab's left edge, shifted by the scroll fraction of its width, sits at the
     * left: left 200, width 150, offset 0.4 gives x 260. A position past the last tab does
     * nothing.
     */
    private void scrollToTab(int position, float offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()), 0);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(i == position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private static class TabStrip extends LinearLayout {

        private final Paint indicatorPaint = new Paint();
        private final Paint dividerPaint = new Paint();
        private final int indicatorHeight;
        private final float dividerInset = 0.25f;
        private TabColorizer colorizer;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default; without this the indicator and dividers
            // would never be drawn.
            setWillNotDraw(false);
            final float density = getResources().getDisplayMetrics().density;
            // 3 dp, so at density 2 the indicator is 6 px tall; the divider stroke is 1 dp.
            indicatorHeight = (int) (3 * density);
            dividerPaint.setStrokeWidth(density);
        }

        void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final int height = getHeight();
            final int count = getChildCount();
            if (count == 0 || colorizer == null) {
                return;
            }
            View selected = getChildAt(selectedPosition);
            int left = selected.getLeft();
            int right = selected.getRight();
            // Blends the edges toward the next tab: tab 0 spanning 0 to 100 and tab 1 spanning 100
            // to 220 at offset 0.25 give 25 to 130. The last tab has no next, so its indicator
            // stays put.
            if (selectionOffset > 0f && selectedPosition < count - 1) {
                View next = getChildAt(selectedPosition + 1);
                left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
            }
            indicatorPaint.setColor(colorizer.getIndicatorColor(selectedPosition));
            canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);

            // With height 48 and inset 0.25, each divider runs from 12 to 36.
            final int dividerTop = (int) (height * dividerInset);
            // One divider at the right edge of each tab but the last.
            for (int i = 0; i < count - 1; i++) {
                View child = getChildAt(i);
                dividerPaint.setColor(colorizer.getDividerColor(i));
                canvas.drawLine(child.getRight(), dividerTop, child.getRight(), height - dividerTop, dividerPaint);
            }
        }
    }
}
