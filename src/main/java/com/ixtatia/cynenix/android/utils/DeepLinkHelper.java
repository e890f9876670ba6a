/*
 * Turns an incoming VIEW intent into trip search parameters. getType classifies the intent URI as
 * a geo link, a directions link or invalid. getTripSearchParameters reads origin, destination and
 * time from directions query parameters, while getGeoSearchParameters uses the current place as
 * origin and takes the target from a geo URI. Both resolve each end through resolvePlace, which
 * queries PlacesServiceHelper by coordinate or by name, substitutes a current or invalid place
 * when the lookup fails and pairs each place with a Boolean flag. The two ends are zipped into one
 * TripSearchParams whose flag is set if either end's flag was set.
 */
package com.ixtatia.cynenix.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.util.Pair;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.models.PersistenceType;
import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch;
import com.ixtatia.cynenix.android.models.PlaceSearch;
import com.ixtatia.cynenix.android.models.PlaceType;
import com.ixtatia.cynenix.android.models.v1.Location;
import com.ixtatia.cynenix.android.models.v9.SerializableLatLng;
import com.ixtatia.cynenix.android.models.v9.TripSearchParams;
import com.ixtatia.cynenix.android.networking.services.PlacesServiceHelper;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Strings;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DeepLinkHelper {

    /**
     * The only source of remote place lookups, used solely by resolvePlace.
     */
    private final PlacesServiceHelper placesServiceHelper;

    public DeepLinkHelper(PlacesServiceHelper placesServiceHelper) {
        this.placesServiceHelper = placesServiceHelper;
    }

    /**
     * Each constant carries the string that getType compares against the URI host or the last path
     * segment.
     */
    public enum DeepLinkType {

        DIRECTION("directions"),
        INVALID_LINK("invalid"),
        GEO("geo");

        private final String pathParam;

        DeepLinkType(String pathParam) {

            this.pathParam = pathParam;
        }

        /**
         * This overloads equals with a String parameter rather than overriding Object.equals, so
         * it compares the stored path string and not enum identity; a null argument gives false.
         */
        public boolean equals(String other) {

            return pathParam.equals(other);
        }
    }

    /**
     * Only ACTION_VIEW intents that carry a data URI are classified, and the scheme is checked
     * before the host or path.
     */
    public DeepLinkType getType(Intent intent) {

        Uri intentUri = intent.getData();

        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intentUri != null) {

            // A geo scheme is accepted with no further checks, for example "geo:47.3,8.5" gives
            // GEO.
            if (intentUri.getScheme().equals("geo")) {

                return DeepLinkType.GEO;

            } else if (intentUri.getScheme().equals("cynenix")) {

                // In URI "cynenix://directions", the path will be parsed as host in Android uri representation
                String host = intentUri.getHost();

                if (DeepLinkType.DIRECTION.equals(host)) {
                    return DeepLinkType.DIRECTION;
                }
            } else if (intentUri.getScheme().equals("http") || intentUri.getScheme().equals("https")) {

                // For web links only a final path segment equal to "directions" counts; the host
                // is not checked.
                if (DeepLinkType.DIRECTION.equals(intentUri.getLastPathSegment())) {
                    return DeepLinkType.DIRECTION;
                }
            }
        }
        // Reached for other actions, a missing data URI, unknown schemes, or a host or segment
        // that did not match.
        return DeepLinkType.INVALID_LINK;
    }

    /**
     * Reads the direction link's query parameters, resolves origin and destination in parallel and
     * emits one Pair of TripSearchParams and the combined flag.
     */
    public Observable<Pair<TripSearchParams, Boolean>> getTripSearchParameters(final Context context, final Intent intent) {

        // Parsing into URI to get params
        String uriString = intent.getDataString();
        // Turns encoded ampersands into real separators before parsing, so
        // "startcoord=1,2%26endcoord=3,4" yields two separate query parameters instead of one
        // value.
        uriString = uriString.replaceAll("%26","&");

        Uri uri = Uri.parse(uriString);

        String arriveByString = uri.getQueryParameter("arriveby");
        String departAtString = uri.getQueryParameter("starttime");
        String originString = uri.getQueryParameter("startcoord");
        String originName = uri.getQueryParameter("startname");
        String destinationString = uri.getQueryParameter("endcoord");
        String destinationName = uri.getQueryParameter("endname");

        Calendar calendar;
        // Stays true unless arriveby parses, so a malformed arriveby keeps departure semantics,
        // uses the current time and never falls back to starttime.
        boolean isDepartureFlag = true;

        // Checks the arriveby date... if that's not set, then check the starttime date, if that's not set, use now
        if (arriveByString != null) {
            try {
                calendar = getDateFromUrl(arriveByString);
                // Only a successfully parsed arriveby time turns the search into an arrive-by
                // search.
                isDepartureFlag = false;
            } catch (ParseException e) {
                // If arrive by string has a wrong format, then use now instead
                calendar = Calendar.getInstance();
            }
        } else if (departAtString != null) {

            try {
                calendar = getDateFromUrl(departAtString);
            } catch (ParseException e) {
                // If departure at string has a wrong format, then use now instead
                calendar = Calendar.getInstance();
            }
        } else {

            calendar = Calendar.getInstance();
        }

        // The anonymous BiFunction can capture only effectively final locals, and calendar is
        // assigned in several branches, so it is copied here.
        final Calendar searchTime = calendar;
        final boolean departAt = isDepartureFlag;
        // zip combines the first origin emission with the first destination emission, so each side
        // must emit before a result appears; resolvePlace turns lookup errors into fallback
        // places.
        return Observable.zip(resolvePlace(context, originString, originName).flatMap(
            new Function<Pair<PlaceSearch, Boolean>, Observable<Pair<PlaceMobilityPointAndTripSearch, Boolean>>>() {
                @Override
                public Observable<Pair<PlaceMobilityPointAndTripSearch, Boolean>> apply(final Pair<PlaceSearch, Boolean> it) throws Exception {

                    PlaceSearch placeSearch = it.first;

                    // set fake location if it is empty
                    SerializableLatLng location;
                    // A place without a location gets the coordinate (0.0, 0.0).
                    SerializableLatLng fakeLocation = new SerializableLatLng(0.0, 0.0);
                    location = placeSearch.location != null ?
                        new SerializableLatLng(placeSearch.location.lat, placeSearch.location.lng) : fakeLocation;

                    // Only the first entry of types decides the PlaceType, so types must hold at
                    // least one entry, or the call throws inside apply and the Observable errors.
                    PlaceMobilityPointAndTripSearch place = new PlaceMobilityPointAndTripSearch(PlaceType.parse(placeSearch.types.get(0)), placeSearch.persistenceType,
                        location, placeSearch.address,
                        placeSearch.id, placeSearch.name);

                    // The flag from resolvePlace passes through unchanged.
                    return Observable.just(new Pair<>(place, it.second));
                }
            }),
            resolvePlace(context, destinationString, destinationName).flatMap(
                new Function<Pair<PlaceSearch, Boolean>, Observable<Pair<PlaceMobilityPointAndTripSearch, Boolean>>>() {
                    @Override
                    public Observable<Pair<PlaceMobilityPointAndTripSearch, Boolean>> apply(final Pair<PlaceSearch, Boolean> it) throws Exception {

                        // Same mapping as the origin branch, applied to the destination.
                        PlaceSearch placeSearch = it.first;

                        // set fake location if it is empty
                        SerializableLatLng location;
                        SerializableLatLng fakeLocation = new SerializableLatLng(0.0, 0.0);
                        location = placeSearch.location != null ?
                            new SerializableLatLng(placeSearch.location.lat, placeSearch.location.lng) : fakeLocation;

                        PlaceMobilityPointAndTripSearch place = new PlaceMobilityPointAndTripSearch(PlaceType.parse(placeSearch.types.get(0)), placeSearch.persistenceType,
                            location, placeSearch.address,
                            placeSearch.id, placeSearch.name);

                        return Observable.just(new Pair<>(place, it.second));
                    }
                }),

            new BiFunction<Pair<PlaceMobilityPointAndTripSearch, Boolean>, Pair<PlaceMobilityPointAndTripSearch, Boolean>, Pair<TripSearchParams, Boolean>>() {
                @Override
                public Pair<TripSearchParams, Boolean> apply(Pair<PlaceMobilityPointAndTripSearch, Boolean> o, Pair<PlaceMobilityPointAndTripSearch, Boolean> o2) throws Exception {
                    // if both are the current location, the destination is marked invalid
                    if (PersistenceType.CURRENT.equals(o.first.persistenceType) && PersistenceType.CURRENT.equals(o2.first.persistenceType)) {

                        // Only the destination is altered, so the search keeps the origin as the
                        // current location.
                        o2.first.persistenceType = PersistenceType.INVALID;
                        o2.first.name = context.getString(R.string.current_location) + ", " + context.getString(R.string.smart_location);
                    }

                    // The flags are ORed, so for example an origin flagged false and a destination
                    // flagged true produce true.
                    return new Pair<>(new TripSearchParams(o.first, o2.first, searchTime, departAt), o.second || o2.second);
                }
            });
    }

    /**
     * For geo links the origin is always the current place, the time is when this method runs, and
     * departAt is true.
     */
    public Observable<Pair<TripSearchParams, Boolean>> getGeoSearchParameters(final Context context, final Intent intent) {

        final Uri intentUri = intent.getData();

        // Captured once at call time, not when the destination finishes resolving.
        final Calendar calendar = Calendar.getInstance();

        final Observable<Pair<PlaceMobilityPointAndTripSearch, Boolean>> destinationObservable = determineTargetAddress(context, intentUri)
            .flatMap(new Function<Pair<PlaceSearch, Boolean>, Observable<Pair<PlaceMobilityPointAndTripSearch, Boolean>>>() {
                @Override
                public Observable<Pair<PlaceMobilityPointAndTripSearch, Boolean>> apply(final Pair<PlaceSearch, Boolean> targetPlaceIsInvalidPair) throws Exception {

                    PlaceSearch placeSearch = targetPlaceIsInvalidPair.first;

                    PlaceMobilityPointAndTripSearch place = new PlaceMobilityPointAndTripSearch(PlaceType.parse(placeSearch.types.get(0)), placeSearch.persistenceType,
                        placeSearch.location != null ? new SerializableLatLng(placeSearch.location.lat, placeSearch.location.lng)
                            : new SerializableLatLng(0.0, 0.0), placeSearch.address,
                        placeSearch.id, placeSearch.name);

                    return Observable.just(new Pair<>(place, targetPlaceIsInvalidPair.second));
                }
            });

        // The origin is emitted with flag false, so only the destination can set the result's
        // flag.
        return Observable.zip(Observable.just(new Pair<>(PlaceUtils.createCurrent(context), false)), destinationObservable,
            new BiFunction<Pair<PlaceMobilityPointAndTripSearch, Boolean>, Pair<PlaceMobilityPointAndTripSearch, Boolean>, Pair<TripSearchParams, Boolean>>() {
                @Override
                public Pair<TripSearchParams, Boolean> apply(final Pair<PlaceMobilityPointAndTripSearch, Boolean> o,
                                                             final Pair<PlaceMobilityPointAndTripSearch, Boolean> o2) throws Exception {
                    // if both are the current location, the destination is marked invalid
                    if (PersistenceType.CURRENT.equals(o.first.persistenceType) && PersistenceType.CURRENT.equals(o2.first.persistenceType)) {

                        // Applies when the geo target resolved to a place whose persistence type
                        // equals the origin's CURRENT type.
                        o2.first.persistenceType = PersistenceType.INVALID;
                        o2.first.name = context.getString(R.string.current_location) + ", " + context.getString(R.string.smart_location);
                    }

                    return new Pair<>(new TripSearchParams(o.first, o2.first, calendar, true), o.second || o2.second);
                }
            });
    }

    /**
     * Picks coordinates or a name out of the geo URI's scheme-specific part. For
     * "geo:0,0?q=47.3,8.5" the part is "0,0?q=47.3,8.5": the prefix "0,0" has equal latitude and
     * longitude, so the text after "?q=" is tried as a coordinate. For "geo:47.3,8.5?z=11" the
     * prefix differs in its two values and is resolved directly.
     */
    private Observable<Pair<PlaceSearch, Boolean>> determineTargetAddress(Context context, Uri intentUri) {

        String query = intentUri.getSchemeSpecificPart();

        int separatorIndex = query.indexOf('?');
        // Requires at least one character before '?'; a part with no '?' or starting with '?' is
        // resolved whole at the end.
        if (separatorIndex > 0) {
            String toLatLng = query.substring(0, separatorIndex);
            try {
                LatLng latLng = StringUtils.toLatLng(toLatLng);
                // Because this tests equality, any prefix with equal latitude and longitude, not
                // only 0,0, takes the else branch.
                if (latLng.latitude != latLng.longitude) {
                    // coordinates are given before the '?'
                    return resolvePlace(context, query.substring(0, separatorIndex), null);
                } else {
                    // the location string starts three characters after the '?'
                    String locationString = query.substring(separatorIndex + 3);
                    try {
                        // A successful parse means the remainder is a coordinate;
                        // IllegalArgumentException means it is searched as a place name instead.
                        latLng = StringUtils.toLatLng(locationString);
                        return resolvePlace(context, locationString, null);
                    } catch (IllegalArgumentException e) {
                        return resolvePlace(context, null, locationString);
                    }
                }

            } catch (IllegalArgumentException e) {
                // not a coordinate, fall through to resolving the whole query
            }
        }
        // The whole part is treated as a coordinate; if it cannot be parsed, resolvePlace returns
        // the current place with its flag set.
        return resolvePlace(context, query, null);
    }

    /**
     * A ParseException propagates so getTripSearchParameters can fall back to the current time.
     */
    private Calendar getDateFromUrl(String date) throws ParseException {

        return TimeUtils.fromFormatIso8601(date);
    }

    /**
     * A non-empty coordinate takes precedence and the name is then ignored; when both are null or
     * empty the current place is returned with flag false.
     */
    private Observable<Pair<PlaceSearch, Boolean>> resolvePlace(final Context context, final String coordinate, final String name) {

        try {
            if (!Strings.isNullOrEmpty(coordinate)) {
                final LatLng latLng = StringUtils.toLatLng(coordinate);

                // The constructor receives longitude first, then latitude.
                final Location location = new Location(latLng.longitude, latLng.latitude);

                // A failed request is replaced by a one-item list holding the current place, so
                // the flag below then depends on that place's persistence type.
                return placesServiceHelper.searchPlace(location, LanguageUtils.getLanguage())
                    .onErrorResumeNext(Observable.just(new ArrayList<PlaceSearch>() {{ add(PlaceUtils.createCurrentPlace(context)); }}))
                    .flatMap(
                        new Function<List<PlaceSearch>, Observable<Pair<PlaceSearch, Boolean>>>() {
                            @Override
                            public Observable<Pair<PlaceSearch, Boolean>> apply(final List<PlaceSearch> placeSearchList) throws Exception {

                                // An empty result falls back to the current place with the flag
                                // set.
                                if (placeSearchList.isEmpty()) {
                                    return Observable.just(new Pair<>(PlaceUtils.createCurrentPlace(context), true));
                                }
                                // Only the first result is used, and the flag is set when it is a
                                // CURRENT-type place.
                                return Observable.just(new Pair<>(placeSearchList.get(0), PersistenceType.CURRENT.equals(placeSearchList.get(0).persistenceType)));
                            }
                        });
            } else if (!Strings.isNullOrEmpty(name)) {

                // The list is flattened and its first item taken; an empty list makes firstOrError
                // fail, and that error or a request error becomes an invalid place built from the
                // name.
                return placesServiceHelper.searchPlace(name, LanguageUtils.getLanguage())
                    .flatMap(Observable::fromIterable)
                    .firstOrError()
                    .onErrorResumeNext(Single.just(PlaceUtils.createInvalidPlace(name)))
                    .flatMap(new Function<PlaceSearch, Single<Pair<PlaceSearch, Boolean>>>() {
                        @Override
                        public Single<Pair<PlaceSearch, Boolean>> apply(final PlaceSearch placeSearch) throws Exception {

                            // The flag is set exactly when the resulting place is INVALID, for
                            // example after the fallback above.
                            return Single.just(new Pair<>(placeSearch, PersistenceType.INVALID.equals(placeSearch.persistenceType)));
                        }
                    }).toObservable();
            } else {

                return Observable.just(new Pair<>(PlaceUtils.createCurrentPlace(context), false));
            }
        } catch (IllegalArgumentException e) {

            // A coordinate string that toLatLng rejects yields the current place with the flag
            // set.
            return Observable.just(new Pair<>(PlaceUtils.createCurrentPlace(context), true));
        }
    }
}
