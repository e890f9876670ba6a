/*
 * Subclasses Kodein's TypeReference so Realm keeps its generic type at runtime.
 */
package com.ixtatia.cynenix.android.activities

import com.github.salomonbrys.kodein.TypeReference
import io.realm.Realm

class RealmTypeReference : TypeReference<Realm>()
