/*
 * Wraps the favorites and booking REST adapters in RxJava observables for favorite places and
 * favorite connections. Favorite places are fetched only for a logged-in user and turned into a
 * list of PlaceRealm objects. Connections are stored through ConnectionsDAO, and then each
 * connection's orders are written through OrderDAO in a separate background subscription. The
 * place calls run on the io scheduler and deliver on the Android main thread, while the
 * connections call leaves scheduling to its subscriber.
 */
package com.ixtatia.cynenix.android.networking.services

import android.content.Context

import com.ixtatia.cynenix.android.database.ConnectionsDAO
import com.ixtatia.cynenix.android.database.OrderDAO
import com.ixtatia.cynenix.android.database.TicketImageDAO
import com.ixtatia.cynenix.android.models.v9.Favorite
import com.ixtatia.cynenix.android.models.v9.FavoriteConnection
import com.ixtatia.cynenix.android.models.v9.FavoritePostResponse
import com.ixtatia.cynenix.android.models.v9.OrderState
import com.ixtatia.cynenix.android.realm.PlaceRealm
import com.cynenix.account.CynenixAccountManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.RealmList

import okhttp3.ResponseBody

import retrofit2.Response

import timber.log.Timber

class FavoritesServiceHelper(
        private val context: Context,
        bookingRestAdapter: BookingRestAdapter,
        private val favoritesRestAdapter: FavoritesRestAdapter,
        private val accountManager: CynenixAccountManager
) {
    var bookingRestAdapter: BookingRestAdapter = bookingRestAdapter
        private set

    /**
     * Login is checked once, when the method is called, not when the result is subscribed to. A
     * logged-out user gets an observable that fails at once.
     */
    fun getFavoritePlacesAsRealm(): Observable<RealmList<PlaceRealm>> {
        return if (accountManager.isLoggedIn) {
            // An empty favorites list is filtered out, so the stream then completes without
            // emitting anything rather than emitting an empty list.
            favoritesRestAdapter.getFavoritePlaces()
                    .filter({ favorites -> !favorites.isEmpty() })
                    .flatMap<RealmList<PlaceRealm>> { favorites ->
                        val realmList = RealmList<PlaceRealm>()

                        for (favorite in favorites) {
                            // Favorites without a place are skipped, so the list can be shorter
                            // than the response.
                            if (favorite.place != null) {
                                val placeRealm = PlaceRealm()

                                placeRealm.favoriteLabel = favorite.label
                                placeRealm.backendId = favorite.placeId
                                placeRealm.favoriteLabel = favorite.label
                                placeRealm.dataProvider = favorite.place.dataProvider
                                placeRealm.id = favorite.place.id
                                placeRealm.name = favorite.place.name
                                placeRealm.location = favorite.place.location

                                // Only the first of the place's types is kept; if it has no types,
                                // type is left unset.
                                if (favorite.place.types != null && favorite.place.types.isNotEmpty()) {
                                    placeRealm.type = favorite.place.types.get(index = 0)
                                }
                                realmList.add(placeRealm)
                            }
                        }

                        Observable.just(realmList)
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        } else {
            Observable.error(Exception("User needs to be logged in"))
        }
    }

    /**
     * Emits what ConnectionsDAO.addAll yields, after starting order storage for each connection.
     * It does not wait for that storage to finish.
     */
    fun getFavoritesConnections(): Observable<List<FavoriteConnection>> {
        return bookingRestAdapter
                .favoriteConnections
                .flatMap { connections ->
                    ConnectionsDAO
                            .addAll(connections)
                            .toObservable()
                }.flatMap { connections ->
                    for (con in connections) {
                        // This returns at once, because storeOrdersFromConnection subscribes on
                        // its own and keeps no handle that could cancel it.
                        storeOrdersFromConnection(con)
                    }
                    Observable.just(connections)
                }
    }

    /**
     * Walks the connection's orders one at a time. For a non-cancelled order from provider db, it
     * first blocks until the ticket image is stored, then writes the order and logs the resulting
     * uri. Any error is only logged, and it ends processing of the remaining orders.
     */
    private fun storeOrdersFromConnection(connection: FavoriteConnection) {
        Observable
                .just(connection.orders.keys)
                .concatMap { Observable.fromIterable(it) }
                .map { key -> connection.orders[key] }
                .filter { _ -> true }
                .concatMap { order ->
                    if ("db" == order.provider &&
                            order.orderState != OrderState.CANCELED) {
                        TicketImageDAO
                                .storeDBTicketImgFromBookingRequest(context, order, bookingRestAdapter)
                                .blockingLast()
                    }
                    OrderDAO.set(order)
                }.subscribeOn(Schedulers.io())
                .subscribe(
                        { uri -> Timber.i("Order stored in $uri") },
                        { error -> Timber.e(error) }
                )
    }

    /**
     * Sends the updated favorite for the given id and returns the raw response unparsed, so
     * callers must check its status themselves.
     */
    fun updateFavoritePlace(id: String, favorite: Favorite):
            Observable<Response<ResponseBody>> {
        return favoritesRestAdapter
                .putFavoritePlace(id, favorite)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun createFavoritePlace(favorite: Favorite): Observable<FavoritePostResponse> {
        return favoritesRestAdapter
                .postFavoritePlace(favorite)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun deleteFavoritePlace(id: String): Observable<Response<ResponseBody>> {
        return favoritesRestAdapter
                .deleteFavoritePlace(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
