/*
 * Registers the networking SDK and its service helpers as singletons in a Kodein module. The
 * container must also supply Application, EnvironmentManager and Version, because the bindings
 * here look them up. Each helper is taken from the one shared CynenixClassicSdk instance rather
 * than built on its own.
 */
package com.ixtatia.cynenix.android.injection

import android.app.Application
import com.ixtatia.cynenix.android.networking.CynenixClassicSdk
import com.ixtatia.cynenix.android.networking.services.FavoritesServiceHelper
import com.ixtatia.cynenix.android.networking.services.MobilityPointServiceHelper
import com.ixtatia.cynenix.android.networking.services.OrderServiceHelper
import com.ixtatia.cynenix.android.networking.services.PlacesServiceHelper
import com.ixtatia.cynenix.android.networking.services.TripSearchServiceHelper
import com.ixtatia.cynenix.android.utils.CustomMoshiInstance
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.singleton
import com.cynenix.network.Version
import com.cynenix.network.environment.Environment
import com.cynenix.network.environment.EnvironmentManager
import com.cynenix.network.environment.CynenixEnvironmentManager

val cynenixSdkModule = Kodein.Module {

    // Kodein singletons are created on first lookup and then kept, so this holds the manager's
    // default environment as it was at that moment.
    bind<Environment>() with singleton {
        instance<EnvironmentManager>().defaultEnvironment
    }

    bind<CustomMoshiInstance>() with singleton {
        CustomMoshiInstance()
    }

    // Built once on first request; every helper binding below resolves this same instance.
    bind<CynenixClassicSdk>() with singleton {

        CynenixClassicSdk(
                application = instance<Application>(),
                environmentManager = instance<EnvironmentManager>(),
                version = instance<Version>()
        )
    }

    // Caches the SDK's helper reference the first time it is requested.
    bind<FavoritesServiceHelper>() with singleton {

        instance<CynenixClassicSdk>().favoriteServiceHelper
    }

    bind<MobilityPointServiceHelper>() with singleton {

        instance<CynenixClassicSdk>().mobilityPointServiceHelper
    }

    bind<OrderServiceHelper>() with singleton {

        instance<CynenixClassicSdk>().orderServiceHelper
    }

    bind<PlacesServiceHelper>() with singleton {

        instance<CynenixClassicSdk>().placesServiceHelper
    }

    bind<TripSearchServiceHelper>() with singleton {

        instance<CynenixClassicSdk>().tripSearchHelper
    }
}
