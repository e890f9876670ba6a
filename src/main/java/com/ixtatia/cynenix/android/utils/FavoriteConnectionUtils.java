/*
 * Sorts saved favourite connections into active, upcoming and past lists relative to the current
 * time and delivers them as one map through an Observable. The work runs when a subscriber
 * subscribes. Each connection with an outbound trip is classified by its start time, an end time
 * derived by getEndTime, and the state of its orders. Each list is then sorted with its own
 * comparator, and the map is emitted once and completed. Classification and the past-list
 * comparator both use getEndTime, so they see the same end time for a connection.
 */
package com.ixtatia.cynenix.android.utils;

import com.ixtatia.cynenix.android.models.v9.FavoriteConnection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class FavoriteConnectionUtils {

    /**
     * Divides the items into three groups
     */
    public static Observable<Map<FavoriteConnection.Type, List<FavoriteConnection>>> categorize(final List<FavoriteConnection> favoriteConnections) {
        // Observable.create defers the work to subscription, so now is read and the lists are
        // built afresh for every subscriber, synchronously on whatever thread subscribes.
        return Observable.create(new Observable.OnSubscribe<Map<FavoriteConnection.Type, List<FavoriteConnection>>>() {
            @Override
            public void call(Subscriber<? super Map<FavoriteConnection.Type, List<FavoriteConnection>>> subscriber) {

                Map<FavoriteConnection.Type, List<FavoriteConnection>> connections = new HashMap<>();
                final List<FavoriteConnection> activeConnections = new ArrayList<>();
                final List<FavoriteConnection> upcomingConnections = new ArrayList<>();
                final List<FavoriteConnection> pastConnections = new ArrayList<>();

                final Calendar now = Calendar.getInstance(Locale.getDefault());

                for (FavoriteConnection connection : favoriteConnections) {
                    // Connections without an outbound trip are left out of every list; the
                    // comparators and getEndTime dereference tripOutbound, so this skip keeps them
                    // from failing on such entries.
                    if (connection.tripOutbound == null) {
                        continue;
                    }

                    final Calendar start = connection.tripOutbound.startTime();
                    final Calendar end = getEndTime(connection);

                    // Branch order matters. Example: start 10:00, end 10:45, now 10:20. With no
                    // orders or an active order the connection is active; with orders that are all
                    // inactive it falls to past even while the trip runs; after 10:45 it is past
                    // regardless of orders. The final else is reached only when start or end
                    // equals now exactly.
                    if (connection.hasActiveOrders() && start.before(now) && end.after(now)) {
                        // has active orders
                        activeConnections.add(connection);
                    } else if (start.before(now) && end.after(now) && connection.getOrders().isEmpty()) {
                        // does not have any orders
                        activeConnections.add(connection);
                    } else if (end.before(now) || !connection.getOrders().isEmpty() && !connection.hasActiveOrders()) {
                        // 1. has already ended
                        // 2. has orders but they are not active
                        pastConnections.add(connection);
                    } else if (start.after(now)) {
                        // is in the future
                        upcomingConnections.add(connection);
                    } else {
                        // starts or ends right now
                        activeConnections.add(connection);
                    }
                }

                // Active and past lists put the latest first (by start and by end time
                // respectively), while upcoming puts the soonest start first.
                Collections.sort(activeConnections, SORT_START_TIME_DESC_COMPARATOR);
                Collections.sort(upcomingConnections, SORT_START_TIME_ASC_COMPARATOR);
                Collections.sort(pastConnections, SORT_END_TIME_DESC_COMPARATOR);
                connections.put(FavoriteConnection.Type.ACTIVE, activeConnections);
                connections.put(FavoriteConnection.Type.UPCOMING, upcomingConnections);
                connections.put(FavoriteConnection.Type.PAST, pastConnections);

                // The map always holds all three keys, with an empty list where nothing matched.
                subscriber.onNext(connections);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Returns -1 when o1 starts later, so the latest start sorts first; equal starts keep their
     * relative order because Collections.sort is stable.
     */
    private static final Comparator<FavoriteConnection> SORT_START_TIME_DESC_COMPARATOR = new Comparator<FavoriteConnection>() {
        @Override
        public int compare(FavoriteConnection o1, FavoriteConnection o2) {
            Calendar startO1 = o1.tripOutbound.startTime();
            Calendar startO2 = o2.tripOutbound.startTime();

            if (startO1.compareTo(startO2) == 0) {
                return 0;
            } else if (startO1.after(startO2)) {
                return -1;
            } else {
                return 1;
            }
        }
    };
    /**
     * Mirror of the descending comparator: the earlier start sorts first.
     */
    private static final Comparator<FavoriteConnection> SORT_START_TIME_ASC_COMPARATOR = new Comparator<FavoriteConnection>() {
        @Override
        public int compare(FavoriteConnection o1, FavoriteConnection o2) {
            Calendar startO1 = o1.tripOutbound.startTime();
            Calendar startO2 = o2.tripOutbound.startTime();

            if (startO1.compareTo(startO2) == 0) {
                return 0;
            } else if (startO1.before(startO2)) {
                return -1;
            } else {
                return 1;
            }
        }
    };
    /**
     * Orders by the same derived end time used to classify past connections, latest end first.
     */
    private static final Comparator<FavoriteConnection> SORT_END_TIME_DESC_COMPARATOR = new Comparator<FavoriteConnection>() {
        @Override
        public int compare(FavoriteConnection o1, FavoriteConnection o2) {
            Calendar endO1 = getEndTime(o1);
            Calendar endO2 = getEndTime(o2);

            if (endO1.compareTo(endO2) == 0) {
                return 0;
            } else if (endO1.after(endO2)) {
                return -1;
            } else {
                return 1;
            }
        }
    };

    /**
     * End time falls back in three steps: the validityUntil of the active order's first ticket,
     * else the trip's end time, else start plus 30 minutes. A first ticket whose validityUntil is
     * null also lands on the 30-minute fallback. Example: a trip starting 09:00 with no end time
     * and no tickets ends at 09:30.
     */
    private static Calendar getEndTime(FavoriteConnection connection) {
        Calendar end = null;
        if (connection.getActiveOrder() != null && connection.getActiveOrder().tickets != null && !connection.getActiveOrder().tickets.isEmpty()) {
            end = connection.getActiveOrder().tickets.get(0).validityUntil;
        } else if (connection.tripOutbound.endTime() != null) {
            end = connection.tripOutbound.endTime();
        }

        if (end == null) {
            // A fresh Calendar set to the start instant, so adding 30 minutes leaves the trip's
            // own start Calendar unchanged.
            end = Calendar.getInstance();
            end.setTimeInMillis(connection.tripOutbound.startTime().getTimeInMillis());
            end.add(Calendar.MINUTE, 30);
        }
        return end;
    }
}
