/*
 * Type token that lets Kodein look up EnvironmentManager by its full type.
 */
package com.ixtatia.cynenix.android.settings

import com.github.salomonbrys.kodein.TypeReference
import com.cynenix.network.environment.EnvironmentManager

class EnvironmentManagerTypeReference : TypeReference<EnvironmentManager>()
