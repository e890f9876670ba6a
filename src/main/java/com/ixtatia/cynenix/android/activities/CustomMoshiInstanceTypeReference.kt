/*
 * Subclasses Kodein's TypeReference so CustomMoshiInstance keeps its generic type at runtime.
 */
package com.ixtatia.cynenix.android.activities

import com.ixtatia.cynenix.android.utils.CustomMoshiInstance
import com.github.salomonbrys.kodein.TypeReference

class CustomMoshiInstanceTypeReference : TypeReference<CustomMoshiInstance>()
