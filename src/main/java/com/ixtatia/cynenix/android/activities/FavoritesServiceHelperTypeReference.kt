/*
 * Subclasses Kodein's TypeReference so FavoritesServiceHelper keeps its generic type available at
 * runtime.
 */
package com.ixtatia.cynenix.android.activities

import com.ixtatia.cynenix.android.networking.services.FavoritesServiceHelper
import com.github.salomonbrys.kodein.TypeReference

class FavoritesServiceHelperTypeReference : TypeReference<FavoritesServiceHelper>()
