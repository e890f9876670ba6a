/*
 * Declares a Kodein module of app-wide singletons (build version, two account managers, push
 * manager), each created on first request.
 */
package com.ixtatia.cynenix.android.injection

import android.app.Application
import android.content.Context
import com.andretietz.retroauth.AuthAccountManager
import com.ixtatia.cynenix.android.networking.CynenixClassicSdk
import com.ixtatia.cynenix.android.notification.GcmManager
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.singleton
import com.cynenix.account.AccountManager
import com.cynenix.account.CynenixAccountManager
import com.cynenix.network.Version

/**
 * With silent override disabled, Kodein rejects a later module that rebinds one of these types
 * without explicitly overriding.
 */
val appConfigModule = Kodein.Module(allowSilentOverride = false) {
    // Version values are literals rather than read from the build, so they change only when this
    // block is edited.
    bind<Version>() with singleton {
        Version.newBuilder()
                .name("cynenix")
                .version("5.2.0")
                .buildnr(21010)
                .buildType("release")
                .versionCode(21010)
                .build()
    }
    // Both account managers need an Application binding that this module does not declare.
    bind<AccountManager>() with singleton { CynenixAccountManager(instance<Application>()) }
    bind<AuthAccountManager>() with singleton { AuthAccountManager(instance<Application>()) }
    // Resolved lazily on first request, so the container must also bind CynenixClassicSdk and
    // Context by then.
    bind<GcmManager>() with singleton { GcmManager(instance<CynenixClassicSdk>().pushInstallationService, instance<Context>()) }
}
