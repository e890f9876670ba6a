/*
 * Registers fingerprint singletons in a Kodein module, each resolved lazily from a Context bound
 * elsewhere in the container. Whorlwind is built from that Context plus the storage singleton, so
 * both read the same "finger_print" preferences.
 */
package com.ixtatia.cynenix.android.injection

import android.content.Context
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.singleton
import com.squareup.whorlwind.SharedPreferencesStorage
import com.squareup.whorlwind.Whorlwind

/**
 * Key name handed to Whorlwind.create; changing it points Whorlwind at a different key name.
 */
private const val PSK_KEY_NAME = "pin"

val fingerprintModule = Kodein.Module {
    bind<FingerprintManagerCompat>() with singleton { FingerprintManagerCompat.from(instance<Context>()) }
    bind<SharedPreferencesStorage>() with singleton { createFingerprintSharedStorage(instance<Context>()) }
    // Resolves the storage singleton rather than creating storage, so Whorlwind shares it with
    // anything else injecting SharedPreferencesStorage.
    bind<Whorlwind>() with singleton { createFingerprintAuthenticator(instance<Context>(), instance<SharedPreferencesStorage>()) }
}

/**
 * Public, so code outside the module can open storage over the same preferences name.
 */
fun createFingerprintSharedStorage(context: Context): SharedPreferencesStorage
        = SharedPreferencesStorage(context, "finger_print")

private fun createFingerprintAuthenticator(context: Context, storage: SharedPreferencesStorage): Whorlwind {
    val keyName = PSK_KEY_NAME

    return Whorlwind.create(context, storage, keyName)
}
