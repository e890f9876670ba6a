/*
 * Builds the app's networking stack on first use: a Moshi instance with the model adapters, an
 * OkHttp client with fixed timeouts and headers, and a Retrofit instance built through Retroauth.
 * The REST service proxies and helper objects are all created from that one Retrofit instance.
 * Every member is a `lazy` property, so touching any service builds the chain behind it: retrofit,
 * then the authentication handler, then the account manager and the HTTP client. Headers, base URL
 * and environment are read once, when the client is first built, and stay fixed for the life of
 * this object.
 */
package com.ixtatia.cynenix.android.networking

import android.annotation.SuppressLint
import android.app.Application
import android.os.Build
import android.provider.Settings
import com.andretietz.retroauth.AndroidAuthenticationHandler
import com.andretietz.retroauth.Retroauth
import com.ixtatia.cynenix.android.models.moshiadapters.AllCostAdapter
import com.ixtatia.cynenix.android.models.moshiadapters.Base64Adapter
import com.ixtatia.cynenix.android.models.moshiadapters.BigDecimalAdapter
import com.ixtatia.cynenix.android.models.moshiadapters.CalendarIso3339Adapter
import com.ixtatia.cynenix.android.models.moshiadapters.CostsAdapter
import com.ixtatia.cynenix.android.models.moshiadapters.CurrencyAdapter
import com.ixtatia.cynenix.android.models.moshiadapters.DateAdapter
import com.ixtatia.cynenix.android.models.moshiadapters.FavoriteAdapter
import com.ixtatia.cynenix.android.models.moshiadapters.FavoriteConnectionAdapter
import com.ixtatia.cynenix.android.models.moshiadapters.LatLngAdapter
import com.ixtatia.cynenix.android.models.moshiadapters.LegAdapter
import com.ixtatia.cynenix.android.models.moshiadapters.LocationAdapter
import com.ixtatia.cynenix.android.models.moshiadapters.PaymentMethodAdapter
import com.ixtatia.cynenix.android.models.moshiadapters.PlaceAdapter
import com.ixtatia.cynenix.android.models.moshiadapters.PromotionAdapter
import com.ixtatia.cynenix.android.models.moshiadapters.StepAdapter
import com.ixtatia.cynenix.android.models.moshiadapters.URLAdapter
import com.ixtatia.cynenix.android.models.moshiadapters.UUIDAdapter
import com.ixtatia.cynenix.android.networking.services.BookingRestAdapter
import com.ixtatia.cynenix.android.networking.services.CountryRestAdapter
import com.ixtatia.cynenix.android.networking.services.DBOrderRestAdapter
import com.ixtatia.cynenix.android.networking.services.FavoritesRestAdapter
import com.ixtatia.cynenix.android.networking.services.FavoritesServiceHelper
import com.ixtatia.cynenix.android.networking.services.InvoiceRestAdapter
import com.ixtatia.cynenix.android.networking.services.MobilityPointServiceHelper
import com.ixtatia.cynenix.android.networking.services.MobilitypointsRestAdapter
import com.ixtatia.cynenix.android.networking.services.OrderServiceHelper
import com.ixtatia.cynenix.android.networking.services.OrdersRestAdapter
import com.ixtatia.cynenix.android.networking.services.PayDiscountsRestAdapter
import com.ixtatia.cynenix.android.networking.services.PayRestAdapter
import com.ixtatia.cynenix.android.networking.services.PlacesRestAdapter
import com.ixtatia.cynenix.android.networking.services.PlacesServiceHelper
import com.ixtatia.cynenix.android.networking.services.PromotionRestAdapter
import com.ixtatia.cynenix.android.networking.services.ProviderInformationRestAdapter
import com.ixtatia.cynenix.android.networking.services.ProvidersRestAdapter
import com.ixtatia.cynenix.android.networking.services.PushInstallationRestAdapter
import com.ixtatia.cynenix.android.networking.services.TaxirufRestAdapter
import com.ixtatia.cynenix.android.networking.services.TicketsRestAdapter
import com.ixtatia.cynenix.android.networking.services.TimetablesRestAdapter
import com.ixtatia.cynenix.android.networking.services.TripSearchRestAdapter
import com.ixtatia.cynenix.android.networking.services.TripSearchServiceHelper
import com.ixtatia.cynenix.android.networking.services.UserRestAdapter
import com.ixtatia.cynenix.android.networking.services.VersionRestAdapter
import com.ixtatia.cynenix.android.sharedpreferences.UserPreferences
import com.cynenix.account.CynenixAccountManager
import com.cynenix.network.HeaderInterceptor
import com.cynenix.network.CynenixForceUpdateInterceptor
import com.cynenix.network.CynenixProvider
import com.cynenix.network.CynenixTokenTypeFactory
import com.cynenix.network.Version
import com.cynenix.network.environment.EnvironmentManager
import com.cynenix.tools.Helper
import com.squareup.moshi.Moshi
import java.security.SecureRandom
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import timber.log.Timber

/**
 * The default environment of `environmentManager` supplies the base URL, the extra headers and the
 * provider's environment. `version` supplies the User-Agent and the local-version flag that
 * switches on debug logging.
 */
class CynenixClassicSdk(val application: Application, private val environmentManager: EnvironmentManager, val version: Version) {

    /**
     * This Moshi instance backs the Retrofit converter and is public, so other code can parse with
     * the same adapters. When more than one adapter handles a type, Moshi uses the one added
     * first, so the order of registration matters.
     */
    val moshi: Moshi by lazy {
        Moshi.Builder()
                .add(DateAdapter())
                .add(CalendarIso3339Adapter())
                .add(LocationAdapter())
                .add(CostsAdapter())
                .add(AllCostAdapter())
                .add(Base64Adapter())
                .add(StepAdapter())
                .add(FavoriteAdapter())
                .add(FavoriteConnectionAdapter())
                .add(BigDecimalAdapter())
                .add(UUIDAdapter())
                .add(PlaceAdapter())
                .add(PromotionAdapter())
                .add(URLAdapter())
                .add(CurrencyAdapter())
                .add(LatLngAdapter())
                .add(LegAdapter())
                .add(PaymentMethodAdapter())
                .build()
    }

    /**
     * One account manager instance is shared by the authentication provider and
     * `favoriteServiceHelper`, so both work on the same account state.
     */
    val accountManager: CynenixAccountManager by lazy {
        CynenixAccountManager(application)
    }

    /**
     * Combines the provider (default environment, version, shared account manager) with the token
     * type factory. Retroauth uses the result to authenticate requests made through `retrofit`.
     */
    private val handler: AndroidAuthenticationHandler by lazy {
        AndroidAuthenticationHandler.create(application,
                CynenixProvider(application, environmentManager.defaultEnvironment, version, accountManager),
                CynenixTokenTypeFactory(application.baseContext))
    }

    /**
     * Built once, on first access to any service. The client, its headers and the base URL are
     * fixed at that moment, so a later change to the default environment does not reach
     * already-created services. The RxJava2 adapter lets service methods return Rx types, and the
     * converter uses `moshi` above.
     */
    private val retrofit: Retrofit by lazy {
        Retroauth.Builder(handler)
                .client(okHttpClientBuilder().build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .baseUrl(environmentManager.defaultEnvironment.endpoint)
                .build()
    }

    /**
     * Each service proxy is created from the single `retrofit` on first access, so all services
     * share one client, one header set and one authentication handler.
     */
    val bookingService: BookingRestAdapter by lazy {
        retrofit.create(BookingRestAdapter::class.java)
    }

    private val countryService: CountryRestAdapter by lazy {
        retrofit.create(CountryRestAdapter::class.java)
    }

    private val dbBookingService: DBOrderRestAdapter by lazy {
        retrofit.create(DBOrderRestAdapter::class.java)
    }

    val favoritesService: FavoritesRestAdapter by lazy {
        retrofit.create(FavoritesRestAdapter::class.java)
    }

    val invoiceService: InvoiceRestAdapter by lazy {
        retrofit.create(InvoiceRestAdapter::class.java)
    }

    val mobilityService: MobilitypointsRestAdapter by lazy {
        retrofit.create(MobilitypointsRestAdapter::class.java)
    }

    val ordersService: OrdersRestAdapter by lazy {
        retrofit.create(OrdersRestAdapter::class.java)
    }

    val payDiscountsService: PayDiscountsRestAdapter by lazy {
        retrofit.create(PayDiscountsRestAdapter::class.java)
    }

    val payService: PayRestAdapter by lazy {
        retrofit.create(PayRestAdapter::class.java)
    }

    val placesService: PlacesRestAdapter by lazy {
        retrofit.create(PlacesRestAdapter::class.java)
    }

    val promotionService: PromotionRestAdapter by lazy {
        retrofit.create(PromotionRestAdapter::class.java)
    }

    private val providerInfoService: ProviderInformationRestAdapter by lazy {
        retrofit.create(ProviderInformationRestAdapter::class.java)
    }

    val providersService: ProvidersRestAdapter by lazy {
        retrofit.create(ProvidersRestAdapter::class.java)
    }

    val pushInstallationService: PushInstallationRestAdapter by lazy {
        retrofit.create(PushInstallationRestAdapter::class.java)
    }

    val taxiRufService: TaxirufRestAdapter by lazy {
        retrofit.create(TaxirufRestAdapter::class.java)
    }

    val ticketsService: TicketsRestAdapter by lazy {
        retrofit.create(TicketsRestAdapter::class.java)
    }

    val timetablesService: TimetablesRestAdapter by lazy {
        retrofit.create(TimetablesRestAdapter::class.java)
    }

    val versionService: VersionRestAdapter by lazy {
        retrofit.create(VersionRestAdapter::class.java)
    }

    val tripSearchService: TripSearchRestAdapter by lazy {
        retrofit.create(TripSearchRestAdapter::class.java)
    }

    val userService: UserRestAdapter by lazy {
        retrofit.create(UserRestAdapter::class.java)
    }


    /**
     * Accessing this helper forces creation of `bookingService`, `favoritesService` and the shared
     * `accountManager`. It receives the base context, not the application itself.
     */
    val favoriteServiceHelper: FavoritesServiceHelper by lazy {
        FavoritesServiceHelper(application.baseContext, bookingService, favoritesService, accountManager)
    }

    /**
     * Each of the helpers below wraps exactly one service proxy and creates it on first use.
     */
    val mobilityPointServiceHelper: MobilityPointServiceHelper by lazy {
        MobilityPointServiceHelper(mobilityService)
    }

    val orderServiceHelper: OrderServiceHelper by lazy {
        OrderServiceHelper(ordersService)
    }

    val placesServiceHelper: PlacesServiceHelper by lazy {
        PlacesServiceHelper(placesService)
    }

    val tripSearchHelper: TripSearchServiceHelper by lazy {
        TripSearchServiceHelper(tripSearchService)
    }

    @SuppressLint("HardwareIds")
    private fun okHttpClientBuilder(): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()
        // Connect, read and write each time out after 20 seconds on their own, so a slow request
        // can take longer than 20 seconds in total.
        builder.connectTimeout(20, TimeUnit.SECONDS)
        builder.readTimeout(20, TimeUnit.SECONDS)
        builder.writeTimeout(20, TimeUnit.SECONDS)


        // Environment extras go in first and the fixed headers after them. A fixed header
        // therefore overwrites an extra with the same key; for example, a "User-Agent" entry in
        // extras is replaced by `version.getUserAgent()`.
        val headers = HashMap<String, String>()

        environmentManager.defaultEnvironment.extras?.let { headers.putAll(it) }

        // On API 21 and above, `toLanguageTag()` is used directly. On older devices, `toString()`
        // of a German/Germany locale gives "de_DE", and the replace turns it into "de-DE" for the
        // Accept-Language header.
        val localeTag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) Locale.getDefault().toLanguageTag() else Locale.getDefault().toString().replace("_", "-")
        val userAgent = version.getUserAgent()

        headers["User-Agent"] = userAgent
        // Sends the device's ANDROID_ID, which is why the method suppresses the HardwareIds lint
        // check.
        headers["X-UNIQUEIDENTIFIER"] = Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID)
        headers["Accept-Language"] = localeTag
        // add the search-id to the headers
        val userPreferences = UserPreferences(application)
        // The search id is read once, here, when the client is built. The map is not touched after
        // this method, so a search id changed later in preferences is not sent by this client.
        headers["X-Search-Identifier"] = userPreferences.getSearchId()

        // OkHttp runs application interceptors in the order they are added. The header interceptor
        // therefore runs before the force-update interceptor, and both run before the logging
        // interceptor added below.
        builder.addInterceptor(HeaderInterceptor(headers))
        builder.addInterceptor(CynenixForceUpdateInterceptor(application))


        //Common debug informations
        if (version.isLocalVersion || Helper.isDebug()) {
            // Added only for local versions or debug builds. Log lines go through Timber under the
            // "OKHTTP" tag.
            val logging = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
                Timber.tag("OKHTTP").d(message)
            })
            // BODY logs request and response lines, all headers and full bodies.
            logging.level = HttpLoggingInterceptor.Level.BODY
            builder.addInterceptor(logging)

            val trustAllCerts = DebugClassicSslTrustManager()
            val sc = SSLContext.getInstance("TLS")
            sc.init(null, arrayOf<TrustManager>(trustAllCerts), SecureRandom())
            try {
                val sslContext = SSLContext.getInstance("TLS")
                builder.sslSocketFactory(sslContext.socketFactory, trustAllCerts)
                builder.hostnameVerifier { _, _ -> true }
            } catch (e: Exception) {
                // Ignore catching exceptions
            }
        }

        return builder
    }
}
