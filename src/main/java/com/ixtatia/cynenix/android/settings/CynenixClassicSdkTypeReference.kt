package com.ixtatia.cynenix.android.settings

import com.ixtatia.cynenix.android.networking.CynenixClassicSdk
import com.github.salomonbrys.kodein.TypeReference

/**
 * Captures the full generic type CynenixClassicSdk for Kodein type-based lookups.
 */
class CynenixClassicSdkTypeReference : TypeReference<CynenixClassicSdk>()
