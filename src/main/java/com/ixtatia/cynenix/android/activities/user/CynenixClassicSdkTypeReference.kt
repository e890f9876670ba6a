package com.ixtatia.cynenix.android.activities.user

import com.ixtatia.cynenix.android.networking.CynenixClassicSdk
import com.github.salomonbrys.kodein.TypeReference

/**
 * Empty type reference explicitly for
 * getting [CynenixClassicSdk] instances from
 * the [Kodein] dependency injector.
 */
class CynenixClassicSdkTypeReference : TypeReference<CynenixClassicSdk>()
