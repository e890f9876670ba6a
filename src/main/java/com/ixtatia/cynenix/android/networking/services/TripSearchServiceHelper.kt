/*
 * Starts a trip search through TripSearchRestAdapter and turns the streamed response into Trip
 * objects. startTripSearch picks which start and destination fields to send and hands each
 * response body stream to getTripFromResponse. That method reads the stream as server-sent events,
 * parses each data payload and emits the trips that have legs. The stream is closed when the
 * reader closes or fails.
 */
package com.ixtatia.cynenix.android.networking.services

import com.ixtatia.cynenix.android.loaders.SseReader
import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch
import com.ixtatia.cynenix.android.models.PlaceType
import com.ixtatia.cynenix.android.models.v9.Trip
import com.ixtatia.cynenix.android.utils.CustomMoshiInstance
import com.ixtatia.cynenix.android.utils.TimeUtils

import io.reactivex.Flowable
import io.reactivex.Observable

import java.io.IOException
import java.io.InputStream
import java.util.Calendar
import java.util.Locale

import timber.log.Timber

class TripSearchServiceHelper(
        private val tripSearchRestAdapter: TripSearchRestAdapter
) {

    /**
     * Built on first use, which happens when the first event payload is parsed.
     */
    private val moshi by lazy { CustomMoshiInstance() }

    fun startTripSearch(
            placeA: PlaceMobilityPointAndTripSearch?,
            placeB: PlaceMobilityPointAndTripSearch?,
            useCurrentLocation: Boolean?,
            time: Calendar,
            useSwap: Boolean
    ): Observable<Trip> {
        val timeString = TimeUtils.toFormat3339(time)

        // Sent as the start place type, so true becomes "true" and a null flag sends null.
        val placeATypeString = useCurrentLocation?.toString()
        // The destination type is ADDRESS in both branches below.
        var placeBTypeString = PlaceType.ADDRESS.toString()

        // Both ids and coordinates are read first, and the branch below then nulls whichever ones
        // the chosen mode leaves out.
        var placeAId = placeA?.id
        var placeALat: String? = placeA?.geoPoint?.toLatLng()?.latitude?.toString()
        var placeALon: String? = placeA?.geoPoint?.toLatLng()?.longitude?.toString()

        val placeBId = placeB?.id
        var placeBLat: String? = placeB?.geoPoint?.toLatLng()?.latitude?.toString()
        var placeBLon: String? = placeB?.geoPoint?.toLatLng()?.longitude?.toString()

        var language: String? = Locale.getDefault().language

        if (useSwap) {
            // swapped search: start by coordinates, destination by id, no language
            placeAId = null

            placeBTypeString = PlaceType.ADDRESS.toString()
            placeBLat = null
            placeBLon = null
            language = null

        } else {
            // start is sent by id only
            placeALat = null
            placeALon = null
        }

        // Without swapping, the destination keeps both its id and its coordinates, and the default
        // locale language is sent. Each response body stream is then flattened into the trips
        // parsed from it.
        return tripSearchRestAdapter.getTrips(timeString, placeATypeString, placeBTypeString,
                placeAId, placeALat, placeALon, placeBId, placeBLat, placeBLon, language)
                .map { it.body()?.byteStream() as InputStream }
                .filter {
                    return@filter true
                }
                .toObservable()
                .flatMap { getTripFromResponse(it).toObservable() }
    }

    fun getTripFromResponse(inputStream: InputStream): Flowable<Trip> {
        // unsafeCreate passes the raw subscriber in, so the reader callbacks below call onNext,
        // onComplete and onError on it directly.
        return Flowable.unsafeCreate<Trip> { subscriber ->
            try {
                val reader = SseReader(inputStream)
                reader.readEvents(object : SseReader.Processor {
                    // Completion is signalled before the stream is closed, and a failing close is
                    // only logged.
                    override fun onClose() {
                        subscriber.onComplete()
                        try {
                            inputStream.close()
                        } catch (e: IOException) {
                            Timber.e(e)
                        }
                    }

                    override fun onError() {
                        // Reader-level failures reach subscribers through onError.
                        closeQuietly(inputStream)
                        subscriber.onError(Throwable("Trip serarch reader error"))
                        Timber.e("Trip serarch reader error")
                    }

                    // A null parse result emits nothing, and trips whose legs are null or empty
                    // are skipped.
                    override fun onData(json: String) {
                        val searchResult = moshi.getTripSearchMoshiInstance(json)
                        searchResult?.forEach { trip ->
                            if (trip.legs()?.isNotEmpty() == true)
                                subscriber?.onNext(trip)
                        }
                    }
                })
            } catch (exception: Exception) {
                // An exception thrown while reading ends the stream with onError.
                Timber.e(exception)
                closeQuietly(inputStream)
                subscriber?.onError(exception)
            }
        }
    }

    /**
     * Close failures are logged rather than thrown, so they never replace the completion or error
     * being reported.
     */
    private fun closeQuietly(inputStream: InputStream) {
        try {
            inputStream.close()
        } catch (e: IOException) {
            Timber.e(e)
        }
    }
}
