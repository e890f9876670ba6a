/*
 * Subclass whose generic supertype carries CustomMoshiInstance, so Kodein can resolve that exact
 * type.
 */
package com.ixtatia.cynenix.android.fragments

import com.ixtatia.cynenix.android.utils.CustomMoshiInstance
import com.github.salomonbrys.kodein.TypeReference

class CustomMoshiInstanceTypeReference : TypeReference<CustomMoshiInstance>()
