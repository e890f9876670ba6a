/*
 * Animates each view in the list to a target alpha and scale, and completes the emitter when the
 * last animation ends. A shared atomic counter starts at the number of views, and each end action
 * decrements it. Only the end action that brings the counter to zero calls onComplete.
 */
package com.ixtatia.cynenix.android.utils.animations

import android.support.v4.view.ViewCompat
import android.view.View
import android.view.animation.Interpolator
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import java.util.concurrent.atomic.AtomicInteger

class AnimateViewsOnSubscribe(private val views: List<View>,
                              private val alphaTo: Float,
                              private val scaleTo: Float,
                              private val duration: Long,
                              private val interpolator: Interpolator,
                              private val areAnimationsSequential: Boolean) : CompletableOnSubscribe {

    private var DELAY: Int = 0
    private lateinit var numberOfAnimationsToRun: AtomicInteger


    override fun subscribe(subscriber: CompletableEmitter) {

        // An empty list completes at once, because no end action would ever run to complete it.
        if (views.isEmpty()) {
            subscriber.onComplete()
            return
        }

        numberOfAnimationsToRun = AtomicInteger(views.size)

        for (i in views.indices) {

            if (areAnimationsSequential) {
                DELAY = i
            }

            ViewCompat.animate(views[i]).alpha(alphaTo)
                    .scaleX(scaleTo)
                    .scaleY(scaleTo)
                    .setStartDelay(DELAY * duration)
                    .setDuration(duration)
                    .setInterpolator(interpolator)
                    .withEndAction {
                        val wereAllAlphaAnimationFinished = numberOfAnimationsToRun.decrementAndGet() == 0
                        if (wereAllAlphaAnimationFinished) {
                            subscriber.onComplete()
                        }
                    }
        }
    }
}
