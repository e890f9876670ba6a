/*
 * Subclass whose generic supertype carries Whorlwind, so Kodein can resolve that type.
 */
package com.ixtatia.cynenix.android.fragments

import com.github.salomonbrys.kodein.TypeReference
import com.squareup.whorlwind.Whorlwind

class WhorlwindTypeReference : TypeReference<Whorlwind>()
