/*
 * Subclass whose generic supertype carries CynenixEnvironmentManager, so Kodein can resolve that
 * exact type.
 */
package com.ixtatia.cynenix.android.fragments

import com.github.salomonbrys.kodein.TypeReference
import com.cynenix.network.environment.CynenixEnvironmentManager

class CynenixEnvironmentManagerTypeReference : TypeReference<CynenixEnvironmentManager>()
