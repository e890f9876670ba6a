/*
 * Subclass whose generic supertype carries PlacesServiceHelper, so Kodein can resolve that exact
 * type.
 */
package com.ixtatia.cynenix.android.fragments

import com.ixtatia.cynenix.android.networking.services.PlacesServiceHelper
import com.github.salomonbrys.kodein.TypeReference

class PlacesServiceHelperTypeReference : TypeReference<PlacesServiceHelper>()
