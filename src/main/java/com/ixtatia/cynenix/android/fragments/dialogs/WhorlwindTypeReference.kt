package com.ixtatia.cynenix.android.fragments.dialogs

import com.github.salomonbrys.kodein.TypeReference
import com.squareup.whorlwind.Whorlwind

// Kodein type token for the Whorlwind binding
class WhorlwindTypeReference : TypeReference<Whorlwind>()
