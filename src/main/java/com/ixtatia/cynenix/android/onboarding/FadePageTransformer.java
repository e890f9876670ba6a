/*
 * Fades and half-slides each pager page by its offset from the centre, and hides pages a full
 * width or more away.
 */
package com.ixtatia.cynenix.android.onboarding;

import android.support.v4.view.ViewPager;
import android.view.View;

public class FadePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position)
    {
        if (position <= -1.0F || position >= 1.0F)
        {
            view.setAlpha(0.0F);
            view.setVisibility(View.GONE);
        }
        else if (position == 0.0F)
        {
            view.setAlpha(1.0F);
            view.setTranslationX(0.0F);
            view.setVisibility(View.VISIBLE);
        }
        else
        {
            view.setAlpha(1.0F-Math.abs(position));
            // Example: width 400 and position 0.5 give alpha 0.5 and translation -100; width/2 is
            // integer division.
            view.setTranslationX(-position*(view.getWidth()/2));
            view.setVisibility(View.VISIBLE);
        }
    }
}
