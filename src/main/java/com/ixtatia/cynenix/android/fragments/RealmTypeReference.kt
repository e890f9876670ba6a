/*
 * Subclass whose generic supertype carries Realm, so Kodein can resolve that type.
 */
package com.ixtatia.cynenix.android.fragments

import com.github.salomonbrys.kodein.TypeReference

import io.realm.Realm

class RealmTypeReference : TypeReference<Realm>()
