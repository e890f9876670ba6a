/*
 * Each call returns a new PublishSubject of Boolean values.
 */
package com.ixtatia.cynenix.android.activities.booking

import io.reactivex.subjects.PublishSubject

object FinishProfileSubjectFactory: () -> PublishSubject<Boolean> {
  override fun invoke(): PublishSubject<Boolean> {
    return PublishSubject.create<Boolean>()
  }
}
