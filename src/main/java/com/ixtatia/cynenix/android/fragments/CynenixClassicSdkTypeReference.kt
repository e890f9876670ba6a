/*
 * Subclass whose generic supertype carries CynenixClassicSdk, so Kodein can resolve that exact
 * type.
 */
package com.ixtatia.cynenix.android.fragments

import com.ixtatia.cynenix.android.networking.CynenixClassicSdk
import com.github.salomonbrys.kodein.TypeReference

class CynenixClassicSdkTypeReference : TypeReference<CynenixClassicSdk>()
