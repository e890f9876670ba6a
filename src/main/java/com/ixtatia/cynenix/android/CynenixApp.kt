/*
 * Sets up app-wide services when the process starts. A lazily built Kodein container binds the
 * environment manager, contexts, Realm and the imported modules. onCreate starts crash reporting,
 * sets the time zone, fills static references, starts Adjust if the user allows tracking, sets the
 * default font, adjusts the menu key policy, requests a sync and configures Realm. The companion
 * object holds process-wide state that other code reads statically.
 */
package com.ixtatia.cynenix.android

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDexApplication
import android.support.v7.app.AppCompatDelegate
import android.view.View
import android.view.ViewConfiguration
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.ixtatia.cynenix.android.injection.appConfigModule
import com.ixtatia.cynenix.android.injection.fingerprintModule
import com.ixtatia.cynenix.android.injection.cynenixSdkModule
import com.ixtatia.cynenix.android.listeners.AdjustLifecycleCallbacks
import com.ixtatia.cynenix.android.notification.AppNotificationManager
import com.ixtatia.cynenix.android.sharedpreferences.UserTrackingSharedPreferences
import com.ixtatia.cynenix.android.utils.SyncUtils
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinAware
import com.github.salomonbrys.kodein.android.androidModule
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.lazy
import com.github.salomonbrys.kodein.singleton
import com.cynenix.network.environment.EnvironmentManager
import com.cynenix.network.environment.CynenixEnvironmentManager
import com.newrelic.agent.android.NewRelic
import io.realm.Realm
import io.realm.RealmConfiguration
import java.util.TimeZone
import timber.log.Timber
import uk.co.chrisjenx.calligraphy.CalligraphyConfig

class CynenixApp : MultiDexApplication(), KodeinAware {

  /**
   * Bindings are built only on first access to kodein, so resolving Realm later can use the
   * configuration set in onCreate.
   */
  override val kodein by Kodein.lazy {
    bind<EnvironmentManager>() with singleton {
      // The constructor argument is resolved from this same container by its parameter type.
      CynenixEnvironmentManager(instance())
    }
    bind<Context>() with singleton { applicationContext }

    import(appConfigModule)
    import(cynenixSdkModule)
    import(androidModule)
    import(fingerprintModule)

    bind<Application>() with singleton { this@CynenixApp }
    // One Realm is opened on the thread that first resolves it. Realm.init and the default
    // configuration in onCreate must run before that.
    bind<Realm>() with singleton { Realm.getDefaultInstance() }
  }

  /**
   * Runs at construction, before onCreate, so AppCompat can load vector drawables from resources.
   */
  init {
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
  }

  override fun onCreate() {
    super.onCreate()

    val context = this

    NewRelic.withApplicationToken(getString(R.string.app_new_relic_token)).withCrashReportingEnabled(
        true).start(context)

    // All default date handling in the process uses this zone, whatever the device setting.
    TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))

    // These are lateinit, so reading them before onCreate throws
    // UninitializedPropertyAccessException.
    appContext = applicationContext
    app = this
    // If user has not opted out of tracking, initialize Adjust.
    if (UserTrackingSharedPreferences(context).userTracking) {
      val adjustConfig = AdjustConfig(context, getString(R.string.adjust_app_token), "production")
      Adjust.onCreate(adjustConfig)
      Timber.i("Tracking User Initiated " + "production")
    }

    CalligraphyConfig.initDefault(
        CalligraphyConfig.Builder().setDefaultFontPath(getString(R.string.fonts_regular)).setFontAttrId(R.attr.fontPath).build())

    // fix for hardware bottom menu button
    hardwareButtonMenuHack()
    appContext = applicationContext

    registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())

    SyncUtils.requestSync("com.ixtatia.cynenix.android.provider.connections")

    appNotificationManager = AppNotificationManager()

    // deleteRealmIfMigrationNeeded wipes the local database on a schema change instead of
    // migrating it.
    Realm.init(context)
    Realm.setDefaultConfiguration(
        RealmConfiguration.Builder()
            .schemaVersion(0)
            .name(getString(R.string.app_realm_database))
            .deleteRealmIfMigrationNeeded()
            .build())
  }

  private fun hardwareButtonMenuHack() {
    // Force Menu Button policy (behind ActionBar, but not always visible.)
    try {
      val config = ViewConfiguration.get(this)
      // Setting this private field to false makes the device report no permanent menu key, so the
      // action bar shows its overflow menu. Any reflection failure is swallowed and the default
      // stays.
      val menuKeyField = ViewConfiguration::class.java.getDeclaredField("sHasPermanentMenuKey")
      if (menuKeyField != null) {
        menuKeyField.isAccessible = true
        menuKeyField.setBoolean(config, false)
      }
    } catch (ex: Throwable) {
    }

  }

  companion object {

    lateinit var appContext: Context
    lateinit var app: Application

    lateinit var appNotificationManager: AppNotificationManager

    /**
     * Set by setCurrentViewClass and reset by clearCurrentViewClass. Both stay null until a caller
     * sets them.
     */
    var view: View? = null
    var cls: Class<*>? = null

    fun setCurrentViewClass(view: View?, c: Class<*>) {
      this.view = view
      cls = c
    }

    fun clearCurrentViewClass() {
      this.view = null
      cls = null
    }
  }
}
