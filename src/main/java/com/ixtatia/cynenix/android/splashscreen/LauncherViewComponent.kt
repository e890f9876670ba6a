/*
 * Builds the splash screen layout in code with Anko: a relative layout with a gradient background,
 * holding a full-size center-cropped background image and a centred logo. The two image views are
 * kept in properties so the hosting activity can reach them after createView runs. When
 * isHolidayTime returns true for either the Christmas or the New Year day and month taken from
 * integer resources, the background image gets a holiday drawable. Otherwise the gradient shows
 * through the empty image view.
 */
package com.ixtatia.cynenix.android.splashscreen

import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.ixtatia.cynenix.android.R
import com.ixtatia.cynenix.android.utils.isHolidayTime

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout

class LauncherViewComponent : AnkoComponent<AppCompatActivity> {

    /**
     * These are lateinit, so reading them before createView runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var imgSplashScreenBackground: ImageView
    lateinit var imgCynenixLogo: ImageView

    override fun createView(ui: AnkoContext<AppCompatActivity>): View {
        return with(ui) {
            relativeLayout {
                backgroundResource = R.drawable.cynenix_blue_custom_gradiant_4

                // This view is added first so that the logo, added afterwards, is drawn on top of
                // it.
                imgSplashScreenBackground = imageView {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }.lparams(width = matchParent, height = matchParent) {
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                }

                imgCynenixLogo = imageView().lparams(width = RelativeLayout.LayoutParams.WRAP_CONTENT, height = RelativeLayout.LayoutParams.WRAP_CONTENT) {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                }


                if (isHolidayTime(resources.getInteger(R.integer.christmas_day), resources.getInteger(R.integer.christmas_month))
                        || isHolidayTime(resources.getInteger(R.integer.new_year_day), resources.getInteger(R.integer.new_year_month))){

                    imgSplashScreenBackground.imageResource = R.drawable.cynenix_secret_background
                }

                // VectorDrawableCompat loads the vector logo with the activity theme, so it also
                // works on platform versions without native vector support.
                imgCynenixLogo.setImageDrawable(VectorDrawableCompat.create(resources, R.drawable.ic_logo, context.theme))

            }
        }
    }
}
