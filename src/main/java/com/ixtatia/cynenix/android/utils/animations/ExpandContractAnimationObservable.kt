/*
 * Animates one view to a given scale and alpha, and completes when that animation ends.
 */
package com.ixtatia.cynenix.android.utils.animations

import android.support.v4.view.ViewCompat
import android.view.View
import android.view.animation.Interpolator
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

class ExpandContractAnimationObservable(
        private val view: View,
        private val scale: Float,
        private val alpha: Float,
        private val duration: Long,
        private val interpolator: Interpolator) : CompletableOnSubscribe {

    override fun subscribe(subscriber: CompletableEmitter) {
        // Applies the same scale to both axes. The end action completes the emitter, so downstream
        // steps run only after the view reaches its target values.
        ViewCompat.animate(view)
                .scaleX(scale)
                .scaleY(scale)
                .alpha(alpha)
                .setDuration(duration)
                .setInterpolator(interpolator)
                .withEndAction { subscriber.onComplete() }

    }
}
