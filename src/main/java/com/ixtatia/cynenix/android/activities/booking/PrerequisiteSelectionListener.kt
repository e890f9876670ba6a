package com.ixtatia.cynenix.android.activities.booking

import com.ixtatia.cynenix.android.adapters.BookingPrerequisitesAdapter
import com.ixtatia.cynenix.android.models.booking.Prerequisite

import timber.log.Timber

/**
 * Listener class used for handling of selection of prerequisite.
 * Look at BookingPrerequisitesAdapter.OnSelectedPrerequisisteListener for more details.
 */
class PrerequisiteSelectionListener : BookingPrerequisitesAdapter.OnSelectedPrerequisisteListener {
    /**
     * Called by the adapter's row click handler with the same Prerequisite instance that was bound
     * to that row.
     */
    override fun onSelectedPrerequisite(prerequisite: Prerequisite) {
        // TO DO: Navigate to specific activity based on prerequisite item.
        Timber.i("Place holder for when we will go directly from prereq. item selection to designated screen")
    }
}
