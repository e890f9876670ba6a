/*
 * Subclass whose generic supertype carries GcmManager, so Kodein can resolve that type.
 */
package com.ixtatia.cynenix.android.fragments

import com.ixtatia.cynenix.android.notification.GcmManager
import com.github.salomonbrys.kodein.TypeReference

class GcmManagerTypeReference : TypeReference<GcmManager>()
