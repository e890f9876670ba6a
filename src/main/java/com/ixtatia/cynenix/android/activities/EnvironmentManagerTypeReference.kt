/*
 * Subclasses Kodein's TypeReference so EnvironmentManager keeps its generic type at runtime.
 */
package com.ixtatia.cynenix.android.activities

import com.github.salomonbrys.kodein.TypeReference
import com.cynenix.network.environment.EnvironmentManager

class EnvironmentManagerTypeReference : TypeReference<EnvironmentManager>()
