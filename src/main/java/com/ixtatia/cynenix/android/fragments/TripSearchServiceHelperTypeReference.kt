/*
 * Subclass whose generic supertype carries TripSearchServiceHelper, letting Kodein resolve that
 * exact type at runtime.
 */
package com.ixtatia.cynenix.android.fragments

import com.ixtatia.cynenix.android.networking.services.TripSearchServiceHelper
import com.github.salomonbrys.kodein.TypeReference

class TripSearchServiceHelperTypeReference : TypeReference<TripSearchServiceHelper>()
