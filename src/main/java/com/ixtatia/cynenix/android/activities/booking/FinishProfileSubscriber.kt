package com.ixtatia.cynenix.android.activities.booking

import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class FinishProfileSubscriber(private val activity: BookingPrerequisitesActivity) : () -> Disposable {
  override fun invoke(): Disposable {
    // LATEST keeps only the newest value when the main thread lags. Subscribed at once (the subject
    // drops values sent before), results are delivered on the main thread, where
    // BookingDoneClickListener reads finishProfile. The caller must dispose the returned Disposable.
    return activity.pubFinishProfile.toFlowable(BackpressureStrategy.LATEST)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ finishProfile ->
              activity.finishProfile = finishProfile
            })
  }
}
