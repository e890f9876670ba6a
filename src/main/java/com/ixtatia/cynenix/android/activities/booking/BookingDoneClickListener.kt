/*
 * Handles the done click: starts the profile-finishing flow when the activity's finishProfile flag
 * is set, otherwise opens MainActivity, and closes the activity.
 */
package com.ixtatia.cynenix.android.activities.booking

import android.view.View

import com.ixtatia.cynenix.android.activities.MainActivity

class BookingDoneClickListener(private val activity: BookingPrerequisitesActivity): View.OnClickListener {
  override fun onClick(p0: View?) {
    if (activity.finishProfile) {
      activity.finishProfileIntent()
    } else {
      val intent = MainActivity.createIntent(activity, -1, 0)
      activity.startActivity(intent)
    }
    activity.finish()
  }
}
