/*
 * Wraps the two animation subscribers in Completables, creating a new subscriber on each call. The
 * animation starts only when the returned Completable is subscribed.
 */
package com.ixtatia.cynenix.android.utils.animations

import android.view.View
import android.view.animation.Interpolator
import android.widget.ImageView
import io.reactivex.Completable

 fun startCustomAnimation(items: List<View>, alphaTo: Float, scaleTo: Float, duration: Long, interpolator: Interpolator, areAnimationsSequential: Boolean): Completable =
        Completable.create(AnimateViewsOnSubscribe(items, alphaTo, scaleTo, duration, interpolator, areAnimationsSequential))

fun expandContractAnimation(view: ImageView, scale: Float, alpha: Float, duration: Long, interpolator: Interpolator): Completable =
        Completable.create(ExpandContractAnimationObservable(view, scale, alpha, duration, interpolator))
