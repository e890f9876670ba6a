package com.ixtatia.cynenix.android.utils

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmQuery

/**
 * Unmanaged copy of the first stored object of this type that matches the query, or null.
 */
fun <T : RealmObject> T.queryFirst(query: (RealmQuery<T>) -> RealmQuery<T>): T? =
    Realm.getDefaultInstance().use { realm -> query(realm.where(javaClass)).findFirst()?.let { realm.copyFromRealm(it) } }

/**
 * Inserts or updates this object in the default Realm.
 */
fun <T : RealmObject> T.save() {
    Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.copyToRealmOrUpdate(this) } }
}
