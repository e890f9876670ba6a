/*
 * Subclass whose generic supertype carries OrderServiceHelper, so Kodein can resolve that exact
 * type.
 */
package com.ixtatia.cynenix.android.fragments

import com.ixtatia.cynenix.android.networking.services.OrderServiceHelper
import com.github.salomonbrys.kodein.TypeReference

class OrderServiceHelperTypeReference : TypeReference<OrderServiceHelper>()
