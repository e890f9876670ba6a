package com.ixtatia.cynenix.android.fragments.dialogs

import com.github.salomonbrys.kodein.TypeReference
import com.squareup.whorlwind.SharedPreferencesStorage

// Kodein type token for the SharedPreferencesStorage binding
class SharedPreferencesStorageTypeReference : TypeReference<SharedPreferencesStorage>()
