/*
 * Keeps one ConnectionsSyncAdapter that every instance of this service shares, and gives its
 * binder to whoever binds. onCreate builds the adapter from dependencies supplied by Kodein.
 * onBind then exposes the adapter's binder. A start intent that carries the destroy flag clears
 * the adapter and stops the service.
 */
package com.ixtatia.cynenix.android.services

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.ixtatia.cynenix.android.networking.CynenixClassicSdk
import com.ixtatia.cynenix.android.networking.services.FavoritesServiceHelper
import com.ixtatia.cynenix.android.syncadapter.ConnectionsSyncAdapter
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.LazyKodeinAware
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.provider
import com.cynenix.account.AccountManager

import io.realm.Realm

class ConnectionsSyncService : Service(), LazyKodeinAware {

    /**
     * The container is resolved lazily, only when one of the providers below is first called.
     */
    override val kodein = LazyKodein(appKodein)

    private val favoritesServiceHelper: () -> FavoritesServiceHelper by provider()
    private val cynenixClassicSdk: () -> CynenixClassicSdk by provider()

    val accountManager: () -> AccountManager by provider()
    private val realm: () -> Realm by provider()

    companion object {
        private val DESTROY_SYNC_ADAPTER = "destroy_sync_adapter"
        // Lives in the companion so all service instances reuse one adapter; it is null until the
        // first onCreate and again after a destroy request.
        private var syncAdapter: ConnectionsSyncAdapter? = null
        private val syncAdapterLock = Any()
    }

    override fun onCreate() {
        synchronized(syncAdapterLock) {
            // Because the null check sits inside the lock, only the first onCreate builds an
            // adapter and later calls keep the existing one.
            if (syncAdapter == null) {
                syncAdapter = ConnectionsSyncAdapter(
                        applicationContext,
                        favoritesServiceHelper(),
                        cynenixClassicSdk().bookingService,
                        accountManager(),
                        true)
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or a missing extra counts as false, so only an explicit true tears the
        // adapter down.
        if (intent?.getBooleanExtra(DESTROY_SYNC_ADAPTER, false) == true) {
            syncAdapter = null
            stopSelf()
        }

        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent): IBinder? {
        // Yields null when no adapter exists, for example after a destroy request and before the
        // next onCreate.
        return syncAdapter?.syncAdapterBinder
    }
}
