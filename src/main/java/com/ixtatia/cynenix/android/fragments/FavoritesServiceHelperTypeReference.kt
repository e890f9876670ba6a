/*
 * Subclass whose generic supertype carries FavoritesServiceHelper, letting Kodein resolve that
 * exact type at runtime.
 */
package com.ixtatia.cynenix.android.fragments

import com.ixtatia.cynenix.android.networking.services.FavoritesServiceHelper
import com.github.salomonbrys.kodein.TypeReference

class FavoritesServiceHelperTypeReference : TypeReference<FavoritesServiceHelper>()
