/*
 * Subclass whose generic supertype carries MobilityPointServiceHelper, letting Kodein resolve that
 * exact type at runtime.
 */
package com.ixtatia.cynenix.android.fragments

import com.ixtatia.cynenix.android.networking.services.MobilityPointServiceHelper
import com.github.salomonbrys.kodein.TypeReference

class MobilityPointServiceHelperTypeReference : TypeReference<MobilityPointServiceHelper>()
