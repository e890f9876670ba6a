/*
 * Subclass whose generic supertype carries SharedPreferencesStorage, so Kodein can resolve that
 * exact type.
 */
package com.ixtatia.cynenix.android.fragments

import com.github.salomonbrys.kodein.TypeReference
import com.squareup.whorlwind.SharedPreferencesStorage

class SharedPreferencesStorageTypeReference : TypeReference<SharedPreferencesStorage>()
